package jp.belsabex.android.mua.util;

/**
 * Base64 (RFC 2045) of byte arrays.
 */
public final class Base64 {

    private Base64() {
    }

    /** The bytes as base64 text on one line. */
    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
