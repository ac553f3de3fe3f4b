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
        mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        byte[] digest = mac.doFinal(decoded);
        StringBuilder sb = new StringBuilder(user).append(' ');
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
