package jp.belsabex.android.internal.mua.auth;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client's answer of CRAM-MD5 authentication (RFC 2195).
 */
public final class CramMd5 {

    private CramMd5() {
    }

    /**
     * @param challenge the server's challenge, base64 as it came after "334 "
     * @return the answer to send: base64 of the user, a blank and the hex HMAC-MD5 of the challenge
     */
    public static String computeResponse(String challenge, String user, String password)
            throws GeneralSecurityException {
        byte[] decoded = Base64.getMimeDecoder().decode(challenge.trim());
        Mac mac = Mac.getInstance("HmacMD5");
        byte[] key = password.getBytes(StandardCharsets.UTF_8);
        // HMAC pads the key with zeros (RFC 2104); SecretKeySpec refuses an empty one, so one zero byte stands for it.
        mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacMD5"));
        byte[] digest = mac.doFinal(decoded);
        StringBuilder sb = new StringBuilder(user).append(' ');
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
