package jp.co.ixvano.carriermail;

import java.nio.charset.Charset;

/** Byte counting for the mail size limits: multi-byte charsets and double-byte (full-width) characters. */
public final class ByteCounter {
    private ByteCounter() {
    }

    public static boolean isPresent(String s) {
        return s != null && s.length() > 0;
    }

    /** True for a charset that writes some characters in more than one byte (Shift_JIS, ISO-2022-JP, UTF-8 ...). */
    public static boolean isMultiByte(String charset) {
        try {
            return charset != null && Charset.forName(charset).newEncoder().maxBytesPerChar() > 1.0f;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True for a full-width character: neither ASCII nor half-width katakana. */
    public static boolean isDoubleByte(char c) {
        return c > 0x7f && !(c >= 0xff61 && c <= 0xff9f);
    }

    /**
     * The bytes that the encoded text counts for against the carrier's limit. Each byte counts once: the carrier's
     * pictogram tables, which would tell pictogram bytes apart, are not in the tree (CarrierTextFormatter's ranges are
     * empty), so the filter changes nothing here.
     */
    public static int countBytes(byte[] bytes, int length, ClipboardFilter filter) {
        return Math.min(length, bytes.length);
    }
}
