package jp.belsabex.android.mua.mime;

/**
 * Helpers for base64 data.
 */
class Base64Utility {

    private Base64Utility() {
    }

    /** The number of bytes that the first size bytes of base64 text decode to. */
    static int getDecodedSize(byte[] data, int size) {
        int chars = 0;
        int padding = 0;
        for (int i = 0; i < size; i++) {
            byte b = data[i];
            if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '+' || b == '/') {
                chars++;
            } else if (b == '=') {
                padding++;
            }
        }
        int groups = (chars + padding) / 4;
        int rest = (chars + padding) % 4;
        int decoded = groups * 3 - padding;
        if (rest > 1) {
            decoded += rest - 1;
        }
        return Math.max(0, decoded);
    }
}
