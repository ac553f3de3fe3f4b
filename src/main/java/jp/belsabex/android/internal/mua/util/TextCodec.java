package jp.belsabex.android.internal.mua.util;

import java.io.UnsupportedEncodingException;

/**
 * Converts text to and from the bytes of a charset for the MIME parts and headers.
 */
public final class TextCodec {

    /** Windows forms of characters that ISO-2022-JP holds only in their JIS forms, and those JIS forms. */
    private static final char[] WINDOWS_FORMS = {'\uFF5E', '\u2225', '\uFF0D', '\uFFE0', '\uFFE1', '\uFFE2'};
    private static final char[] JIS_FORMS = {'\u301C', '\u2016', '\u2212', '\u00A2', '\u00A3', '\u00AC'};

    private TextCodec() {
    }

    /** Encodes the text in the charset. */
    public static byte[] encode(String text, String charset) throws UnsupportedEncodingException {
        return text.getBytes(charset);
    }

    /**
     * Encodes the text in the charset; with toJisForms, the Windows forms of the wave dash and the other
     * characters that differ between Windows and JIS are first turned into their JIS forms, so that
     * ISO-2022-JP keeps them.
     */
    public static byte[] encode(String text, String charset, boolean toJisForms) throws UnsupportedEncodingException {
        if (toJisForms) {
            for (int i = 0; i < WINDOWS_FORMS.length; i++) {
                text = text.replace(WINDOWS_FORMS[i], JIS_FORMS[i]);
            }
        }
        return encode(text, charset);
    }

    /** Encodes one header line in the charset. */
    public static byte[] encodeBytes(String line, String charset) throws UnsupportedEncodingException {
        return encode(line, charset);
    }

    /** Decodes length bytes from offset in the charset. */
    public static String decode(byte[] bytes, int offset, int length, String charset) throws UnsupportedEncodingException {
        return new String(bytes, offset, length, charset);
    }
}
