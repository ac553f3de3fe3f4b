/*
 * Encrypts strings to bytes and decrypts such bytes back to strings with a javax.crypto Cipher
 * built afresh on each call from the shared key bytes and a 16-byte IV. Null or empty input gives
 * null, and so does any failure, which is logged rather than thrown.
 */
package jp.co.ixvano.carriermail;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CipherUtil {
    private static final DcmPrettyLog log = LogFactory.getLogger(StringResolver.resolve("", 855));
    private static final boolean debugEnabled = false;
    private static final byte[] emptyKey = new byte[]{};

    /**
     * Static methods only; no instances are made.
     */
    private CipherUtil() {
    }

    /**
     * Encodes param with the platform default charset before encrypting, so decrypt gets the same
     * text back only under the same default charset.
     */
    public static byte[] encrypt(String param) {
        byte[] result = null;
        if (param != null) {
            if (param.length() == 0) {
                return result;
            }
            try {
                // All-zero IV
                byte[] ivBuff = new byte[16];
                Arrays.fill(ivBuff, (byte) 0);

                Cipher cipher = Cipher.getInstance(StringDecoder.decode(2891, ""));
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(emptyKey, StringResolver.resolve("", 1785)),
                        new IvParameterSpec(ivBuff));

                return cipher.doFinal(param.getBytes());
            } catch (Throwable e2) {
                log.error(StringResolver.resolve("", -19), e2);
            }
        }
        return result;
    }

    public static String decrypt(byte[] param) {
        String result;
        if (param != null) {
            if (param.length == 0) {
                return null;
            }
            try {
                // All-zero IV
                byte[] ivBuff = new byte[16];
                Arrays.fill(ivBuff, (byte) 0);

                Cipher cipher = Cipher.getInstance(StringResolver.resolve("", -75));
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(emptyKey, StringDecoder.decode(4, "")),
                        new IvParameterSpec(ivBuff));

                byte[] staticIv = cipher.doFinal(param);
                // An empty plaintext also gives null, never an empty string.
                if ((staticIv == null) || (staticIv.length <= 0)) {
                    return null;
                }
                result = new String(staticIv);
                return result;
            } catch (Throwable e2) {
                log.error(StringDecoder.decode(759, ""), e2);
            }
        }
        result = null;
        return result;
    }
}
