package jp.co.ixvano.carriermail;

import java.nio.charset.Charset;

public abstract class UrlEncoder {
    private static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
            'X', 'Y', 'Z'
    };

    private final void encodeInto(StringBuilder sb, String s, Charset charset, boolean keepEscapes) {
        final int MIN_WITH_ESCAPES = '%';
        if (s == null) {
            throw new NullPointerException();
        }
        int unescapedRunStart = -1;
        int runLength = s.length();
        int i = 0;
        while (i < runLength) {
            char ch = s.charAt(i);
            if ('a' <= ch && ch <= 'z'
                    || 'A' <= ch && ch <= 'Z'
                    || '0' <= ch && ch <= '9') {
            } else if (isSafe(ch)) {
            } else if (keepEscapes && ch == MIN_WITH_ESCAPES) {
            } else {
                if (unescapedRunStart == -1) {
                    unescapedRunStart = i;
                }
                i++;
                continue;
            }

            if (unescapedRunStart != -1) {
                String substring = s.substring(unescapedRunStart, i);
                appendEncodedBytes(sb, substring, charset);
                unescapedRunStart = -1;
            }

            if (keepEscapes && ch == MIN_WITH_ESCAPES) {
                sb.append(s, i, i+3);
                i += 2;
            } else if (ch == ' ') {
                sb.append('+');
            } else {
                sb.append(ch);
            }

            i++;
        }

        if (unescapedRunStart != -1) {
            String substring = s.substring(unescapedRunStart, s.length());
            appendEncodedBytes(sb, substring, charset);
        }
    }


    public final String encode(String s, Charset charset) {
        String encoded = null;
        try {
            StringBuilder sb = new StringBuilder(s.length() + 16);
            encodeInto(sb, s, charset, false);
            encoded = sb.toString();
        } catch (EncodingException2 e) {
        }
        return encoded;
    }

    private static void appendEncodedBytes(StringBuilder sb, String s, Charset charset) {
        try {
            for (byte b : s.getBytes(charset)) {
                appendPercentEncodedByte(sb, b);
            }
        } catch (EncodingException2 e) {
        }
    }

    private static void appendPercentEncodedByte(StringBuilder sb, byte b) {
        try {
            sb.append('%');
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]);
            sb.append(HEX_DIGITS[b & 0xf]);
        } catch (EncodingException2 e) {
        }
    }

    public abstract boolean isSafe(final char c);
}
