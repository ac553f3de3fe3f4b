package jp.co.ixvano.carriermail;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashes of names and keys. */
public final class HashUtils {

    private HashUtils() {
    }

    /** The MD5 digest of the text's UTF-8 bytes, in lower-case hex; null for null. */
    public static String md5Hex(String text) {
        if (text == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text's UTF-8 bytes in lower-case hex; null for null. */
    public static String toHex(String text) {
        return text == null ? null : toHex(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String toHex(byte[] bytes) {
        return new String(HexEncoder.toHex(bytes));
    }
}
