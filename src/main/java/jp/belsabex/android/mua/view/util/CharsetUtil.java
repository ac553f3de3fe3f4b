package jp.belsabex.android.mua.view.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Charsets, colours and HTML text for the mail views: which charset a body is in, the JIS forms
 * of characters that ISO-2022-JP holds, HTML colours, escaping, attributes and tags.
 */
public final class CharsetUtil {

    /** Windows forms of characters that ISO-2022-JP holds only in their JIS forms, and those JIS forms. */
    private static final char[] WINDOWS_FORMS = { '\uFF5E', '\u2225', '\uFF0D', '\uFFE0', '\uFFE1', '\uFFE2' };
    private static final char[] JIS_FORMS = { '\u301C', '\u2016', '\u2212', '\u00A2', '\u00A3', '\u00AC' };

    private static final String[] COLOR_NAMES = { "black", "silver", "gray", "white", "maroon", "red", "purple",
        "fuchsia", "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua" };
    private static final int[] COLOR_VALUES = { 0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000, 0x800080,
        0xFF00FF, 0x008000, 0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF };

    private static final Pattern META_CHARSET =
            Pattern.compile("<meta[^>]*charset\\s*=\\s*[\"']?([-\\w.:]+)", Pattern.CASE_INSENSITIVE);

    private CharsetUtil() {
    }

    // ---------------------------------------------------------------- charsets

    public static boolean isSupportedCharset(String charset) {
        try {
            return charset != null && Charset.isSupported(charset);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String decode(byte[] bytes, String charset) throws UnsupportedEncodingException {
        return new String(bytes, charset);
    }

    /**
     * The charset a body is in: the one its part declares when Java has it, else for HTML the one
     * of its meta tag, else ISO-2022-JP when the bytes hold its escapes, UTF-8 when they are valid
     * UTF-8, else the default.
     */
    public static String detectCharset(String declared, String defaultCharset, Object part, byte[] bytes,
            boolean html, boolean view) {
        if (isSupportedCharset(declared)) {
            return declared;
        }
        if (bytes != null) {
            if (html) {
                Matcher m = META_CHARSET.matcher(new String(bytes, 0, Math.min(bytes.length, 4096),
                        Charset.forName("ISO-8859-1")));
                if (m.find() && isSupportedCharset(m.group(1))) {
                    return m.group(1);
                }
            }
            for (int i = 0; i + 2 < bytes.length; i++) {
                if (bytes[i] == 0x1B && bytes[i + 1] == '$' && (bytes[i + 2] == 'B' || bytes[i + 2] == '@')) {
                    return "ISO-2022-JP";
                }
            }
            try {
                Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
                return "UTF-8";
            } catch (CharacterCodingException e) {
                // not UTF-8
            }
        }
        return isSupportedCharset(defaultCharset) ? defaultCharset : "UTF-8";
    }

    /** Whether the text holds Windows forms that ISO-2022-JP lacks. */
    public static boolean needsJisConversion(CharSequence text) {
        for (int i = 0; text != null && i < text.length(); i++) {
            if (windowsForm(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static int windowsForm(char c) {
        for (int i = 0; i < WINDOWS_FORMS.length; i++) {
            if (WINDOWS_FORMS[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The text with the Windows forms turned into their JIS forms (spans kept); the same
     * instance when there is nothing to turn.
     */
    public static CharSequence convertForJis(CharSequence text) {
        if (!needsJisConversion(text)) {
            return text;
        }
        if (text instanceof Spanned) {
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            for (int i = 0; i < sb.length(); i++) {
                int f = windowsForm(sb.charAt(i));
                if (f >= 0) {
                    sb.replace(i, i + 1, String.valueOf(JIS_FORMS[f]));
                }
            }
            return sb;
        }
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            int f = windowsForm(sb.charAt(i));
            if (f >= 0) {
                sb.setCharAt(i, JIS_FORMS[f]);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- colours

    /** An HTML colour ("#RRGGBB", "#RGB" or one of the 16 names) as 0xRRGGBB, or -1. */
    public static int parseColor(String color) {
        if (color == null) {
            return -1;
        }
        String c = color.trim().toLowerCase(Locale.US);
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(c)) {
                return COLOR_VALUES[i];
            }
        }
        if (c.startsWith("#")) {
            c = c.substring(1);
        }
        if (c.length() == 3) {
            c = "" + c.charAt(0) + c.charAt(0) + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2);
        }
        if (!c.matches("[0-9a-f]{6}")) {
            return -1;
        }
        return Integer.parseInt(c, 16);
    }

    /** See {@link #parseColor(String)}. */
    public static int parseHtmlColor(String color) {
        return parseColor(color);
    }

    /** 0xRRGGBB as "RRGGBB". */
    public static String toColorString(int color) {
        return String.format("%06X", color & 0xFFFFFF);
    }

    /** 0xRRGGBB as "#RRGGBB". */
    public static String formatHtmlColor(int color) {
        return "#" + toColorString(color);
    }

    // ---------------------------------------------------------------- HTML

    /**
     * The text with &amp;, &lt;, &gt; and &quot; escaped; line breaks become lineBreak when it
     * is not null; with spaces, runs of blanks keep their width as &amp;nbsp;.
     */
    public static String escapeHtml(CharSequence text, String lineBreak, boolean spaces) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\r':
                if (lineBreak == null) {
                    sb.append(c);
                }
                break;
            case '\n':
                sb.append(lineBreak != null ? lineBreak : "\n");
                break;
            case ' ':
                sb.append(spaces && i + 1 < text.length() && text.charAt(i + 1) == ' ' ? "&nbsp;" : " ");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** See {@link #escapeHtml(CharSequence, String, boolean)}. */
    public static String escapeText(CharSequence text, String lineBreak, boolean spaces) {
        return escapeHtml(text, lineBreak, spaces);
    }

    /** Plain text as HTML: escaped, with its line breaks as lineBreak. */
    public static String textToHtml(String text, String lineBreak, boolean spaces) {
        return escapeHtml(text, lineBreak, spaces);
    }

    /** Appends {@code  name="value"} (the value escaped) to a tag being built. */
    public static void appendAttribute(StringBuilder sb, String name, String value) {
        sb.append(' ').append(name).append("=\"").append(value == null ? "" : escapeHtml(value, null, false))
                .append('"');
    }

    /** A start tag of the name with the attributes appended so far. */
    public static String buildTag(String name, CharSequence attributes) {
        return "<" + name + (attributes == null ? "" : attributes) + ">";
    }

    /**
     * HTML cut at a length: a character cut in two (U+FFFD at the end) and a character reference
     * cut short ("&am") are taken off the end.
     */
    public static String trimIncomplete(String html) {
        if (html == null) {
            return null;
        }
        String s = html;
        while (s.length() > 0 && s.charAt(s.length() - 1) == '\uFFFD') {
            s = s.substring(0, s.length() - 1);
        }
        int amp = s.lastIndexOf('&');
        if (amp >= 0 && s.indexOf(';', amp) < 0 && s.substring(amp).matches("&#?\\w*")) {
            s = s.substring(0, amp);
        }
        return s;
    }
}
