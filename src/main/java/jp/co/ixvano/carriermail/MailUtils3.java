package jp.co.ixvano.carriermail;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.belsabex.android.internal.mua.util.MailHeaderCodec;

/**
 * Header values for the app's mail classes: parameters, encoded words, dates. The work is the
 * mail library's (MailHeaderCodec).
 */
public final class MailUtils3 {

    private MailUtils3() {
    }

    /** A parameter of a header value, or with a null name the value before the parameters. */
    public static String extractParameter(String headerValue, String name) {
        return MailHeaderCodec.getParameter(headerValue, name);
    }

    /** A parameter of a header value, or with a null name the value before the parameters. */
    public static String getParameter(String headerValue, String name) {
        return MailHeaderCodec.getParameter(headerValue, name);
    }

    /** A header value unfolded, with its encoded words decoded. */
    public static String decodeHeaderValue(String value) {
        return MailHeaderCodec.decode(value);
    }

    /** The text of a value unfolded and decoded, trimmed; null stays null. */
    public static String normalize(String value, String charset) {
        String s = MailHeaderCodec.decode(value);
        return s == null ? null : s.trim();
    }

    /** The id inside the angle brackets of a Content-ID (or the value itself). */
    public static String extractName(String contentId) {
        if (contentId == null) {
            return null;
        }
        String id = contentId.trim();
        int start = id.indexOf('<');
        int end = id.lastIndexOf('>');
        return (start >= 0 && end > start) ? id.substring(start + 1, end) : id;
    }

    /** The value of a field of a raw header block, unfolded and decoded, or null. */
    public static String getHeaderValue(String rawHeader, String name) throws MailException10 {
        if (rawHeader == null || name == null) {
            return null;
        }
        String[] lines = rawHeader.replace("\r\n", "\n").replaceAll("\n(?=[ \t])", "").split("\n");
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return MailHeaderCodec.decode(line.substring(colon + 1).trim());
            }
        }
        return null;
    }

    /** Rebuilds a header value: newType before the parameters (or the old one when null), params (if any) set. */
    public static String composeHeaderValue(String value, String newType, Map<String, String> params, boolean encode) {
        try {
            return MailHeaderCodec.buildHeaderValue(value, newType,
                    params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(params), encode);
        } catch (jp.belsabex.android.mua.MessagingException e) {
            throw new MailHeaderException();
        }
    }

    /** A text with its encoded words decoded. */
    public static String toPlainText(String text) {
        return MailHeaderCodec.decodeWords(text);
    }

    /** A text with what is not ASCII as encoded words (UTF-8, base64). */
    public static String toEncodedText(String text) {
        return MailHeaderCodec.encodeField(text, 0, "UTF-8", MailHeaderCodec.HeaderKind.PRIMITIVE, -1);
    }

    /** A date of a header (RFC 2822), or null. */
    public static Date toDate(String value) {
        return MailHeaderCodec.parseDate(value == null ? null : value.trim());
    }
}
