package jp.co.ixvano.carriermail;

/**
 * Stand-in for the app's hidden-string table (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "StringCodec#187", so that different numbers give different keys.
 */
public final class StringCodec {

    private StringCodec() {
    }

    private static String token(int id) {
        return "StringCodec#" + id;
    }

    public static String lastIndexOf(int id, String key) {
        return token(id);
    }

    public static String valueOf(String key, int id) {
        return token(id);
    }

    /** How {@link #normalize} treats the text. */
    public enum Options {
        NONE, TRIM
    }

    /** Escapes the characters that HTML gives a meaning to. */
    public static CharSequence encode(CharSequence text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb;
    }

    /** Turns HTML character references (named basic ones and numeric ones) back into characters. */
    public static CharSequence decode(CharSequence text) {
        if (text == null) {
            return null;
        }
        String s = text.toString();
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int end = c == '&' ? s.indexOf(';', i) : -1;
            if (end > i + 1 && end - i <= 10) {
                String ref = s.substring(i + 1, end);
                int cp = -1;
                if (ref.equals("amp")) cp = '&';
                else if (ref.equals("lt")) cp = '<';
                else if (ref.equals("gt")) cp = '>';
                else if (ref.equals("quot")) cp = '"';
                else if (ref.equals("apos")) cp = '\'';
                else if (ref.equals("nbsp")) cp = 0xA0;
                else if (ref.startsWith("#")) {
                    try {
                        cp = (ref.startsWith("#x") || ref.startsWith("#X"))
                                ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
                    } catch (NumberFormatException e) {
                        cp = -1;
                    }
                    if (!Character.isValidCodePoint(cp)) cp = -1;
                }
                if (cp >= 0) {
                    sb.appendCodePoint(cp);
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb;
    }

    /** Drops the white space at the end of the text. */
    public static CharSequence trimTrailing(CharSequence text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    /**
     * Unifies the line breaks of the text (CR LF and CR become lineBreak, "\n" when null) when asked,
     * and with {@link Options#TRIM} drops the white space at both ends.
     */
    public static CharSequence normalize(CharSequence text, Options options, String lineBreak, boolean unifyLineBreaks) {
        if (text == null) {
            return null;
        }
        String s = text.toString();
        if (unifyLineBreaks) {
            String nl = lineBreak != null ? lineBreak : "\n";
            s = s.replace("\r\n", "\n").replace('\r', '\n');
            if (!nl.equals("\n")) {
                s = s.replace("\n", nl);
            }
        }
        return options == Options.TRIM ? s.trim() : s;
    }
}
