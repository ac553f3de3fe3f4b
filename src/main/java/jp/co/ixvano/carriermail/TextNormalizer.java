package jp.co.ixvano.carriermail;

/**
 * Maps the characters that the Japanese charsets of mail (ISO-2022-JP, Shift_JIS) and of the device
 * (MS932) give different code points (wave dash, minus, double bar, ...) to one form, and back, and
 * converts between half-width and full-width ASCII.
 */
public final class TextNormalizer {

    /** Text that stands for a character that a charset can't hold. */
    public static final String DEFAULT_REPLACEMENT = "?";

    /** The replacement in use. */
    public static String replacementText = DEFAULT_REPLACEMENT;

    /** JIS forms, each beside the device (MS932) form it is normalized to. */
    private static final char[][] PAIRS = {
            {'\u301C', '\uFF5E'}, // wave dash
            {'\u2016', '\u2225'}, // double vertical bar
            {'\u2212', '\uFF0D'}, // minus
            {'\u00A2', '\uFFE0'}, // cent
            {'\u00A3', '\uFFE1'}, // pound
            {'\u00AC', '\uFFE2'}, // not
            {'\u2014', '\u2015'}, // dash
    };

    private TextNormalizer() {
    }

    /** The text with each JIS form replaced by the device form; "" for null. */
    public static String normalize(CharSequence text) {
        return map(text, 0, 1);
    }

    /** Same as {@link #normalize}: the form that is stored. */
    public static String encode(CharSequence text) {
        return map(text, 0, 1);
    }

    /** The stored (device) form back to the JIS form. */
    public static String decode(CharSequence text) {
        return map(text, 1, 0);
    }

    /** Half-width ASCII letters, digits, signs and space to their full-width forms. */
    public static String toFullWidth(CharSequence text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '!' && c <= '~') {
                c = (char) (c - '!' + '\uFF01');
            } else if (c == ' ') {
                c = '\u3000';
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Full-width ASCII forms and the ideographic space to half-width. */
    public static String toHalfWidth(CharSequence text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\uFF01' && c <= '\uFF5E') {
                c = (char) (c - '\uFF01' + '!');
            } else if (c == '\u3000') {
                c = ' ';
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String map(CharSequence text, int from, int to) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            for (char[] pair : PAIRS) {
                if (pair[from] == c) {
                    c = pair[to];
                    break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
