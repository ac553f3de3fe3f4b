package jp.belsabex.android.internal.mua.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belsabex.android.mua.Address;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Part;
import jp.belsabex.android.mua.mime.BinaryContent;
import jp.belsabex.android.mua.mime.MimeMessage;
import jp.belsabex.android.mua.mime.TextContent;

import org.apache.james.mime4j.stream.BodyDescriptor;

/**
 * Reads and writes header field values: unfolding and folding, encoded words (RFC 2047),
 * parameters (RFC 2045, RFC 2231), dates (RFC 2822), and the body of a parsed part.
 */
public final class MailHeaderCodec {

    /** How a field value is encoded. */
    public enum HeaderKind {
        /** The whole value is one phrase (Subject). */
        ONEPHRASE,
        /** A list of addresses: only the display names are encoded. */
        ADDRESSLIST,
        /** A value with parameters: only the parameter values are encoded. */
        PARAMETERIZED,
        /** Any other field: each word that needs it is encoded. */
        PRIMITIVE
    }

    /** The longest encoded word (RFC 2047). */
    private static final int MAX_ENCODED_WORD = 75;

    private static final Pattern ENCODED_WORD =
            Pattern.compile("=\\?([^?\\s]+)\\?([BbQq])\\?([^?\\s]*)\\?=");

    private static final Pattern FOLD = Pattern.compile("\\r?\\n(?=[ \\t])");

    private static final Pattern SHORT_YEAR = Pattern.compile("^((?:\\w+, ?)?\\d{1,2} \\w+ )(\\d\\d) ");

    private static final String[] DATE_FORMATS = {
        "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm Z",
        "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm:ss",
    };

    private MailHeaderCodec() {
    }

    // ---------------------------------------------------------------- unfolding and decoding

    /** Removes the line breaks of folding (RFC 2822 2.2.3). */
    public static String unfold(String value) {
        if (value == null) {
            return null;
        }
        String s = FOLD.matcher(value).replaceAll("");
        return s.replace("\r", "").replace("\n", "");
    }

    /** Unfolds an address header value for parsing; encoded words stay. */
    public static String expand(String value) {
        return unfold(value);
    }

    /** The value unfolded; encoded words stay. */
    public static String decodeHeaderValue(String value) {
        return unfold(value);
    }

    /** The value unfolded, with its encoded words decoded when decodeWords is true. */
    public static String decodeHeaderValue(String value, boolean decodeWords) {
        return decodeWords ? decodeWords(unfold(value)) : unfold(value);
    }

    /** The value unfolded, with its encoded words decoded. */
    public static String normalizeHeaderValue(String value) {
        return decodeWords(unfold(value));
    }

    /** The value unfolded, with its encoded words decoded; null stays null. */
    public static String decode(String value) {
        return normalizeHeaderValue(value);
    }

    /** A phrase (a display name) with its encoded words decoded; null stays null. */
    public static String decodeText(String value) {
        return normalizeHeaderValue(value);
    }

    /** The value unfolded, with its encoded words decoded. */
    public static String unfoldAndDecode(String value) {
        return normalizeHeaderValue(value);
    }

    /** A Content-Location URL: unfolded, decoded, without the blanks of folding (RFC 2557). */
    public static String decodeLocation(String value) {
        String s = normalizeHeaderValue(value);
        return s == null ? null : s.replaceAll("\\s+", "");
    }

    /**
     * Decodes the encoded words of a text. Blanks between two encoded words go; the bytes of
     * neighbouring words in one charset are joined before decoding, so that a character split
     * between them stays whole. A word of an unknown charset stays as it is.
     */
    public static String decodeWords(String text) {
        if (text == null || text.indexOf("=?") < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        Matcher m = ENCODED_WORD.matcher(text);
        int last = 0;
        boolean afterWord = false;
        String pendingCharset = null;
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        while (m.find()) {
            String between = text.substring(last, m.start());
            boolean adjacent = afterWord && between.trim().length() == 0;
            String charset = javaCharset(m.group(1));
            byte[] bytes = charset == null ? null : wordBytes(m.group(2), m.group(3));
            if (bytes == null) {
                flush(out, pending, pendingCharset);
                out.append(between).append(m.group());
                afterWord = false;
            } else {
                if (!adjacent || !charset.equals(pendingCharset)) {
                    flush(out, pending, pendingCharset);
                    if (!adjacent) {
                        out.append(between);
                    }
                }
                pendingCharset = charset;
                pending.write(bytes, 0, bytes.length);
                afterWord = true;
            }
            last = m.end();
        }
        flush(out, pending, pendingCharset);
        out.append(text.substring(last));
        return out.toString();
    }

    private static void flush(StringBuilder out, ByteArrayOutputStream pending, String charset) {
        if (pending.size() > 0 && charset != null) {
            out.append(new String(pending.toByteArray(), Charset.forName(charset)));
        }
        pending.reset();
    }

    private static byte[] wordBytes(String encoding, String encoded) {
        try {
            if ("B".equalsIgnoreCase(encoding)) {
                return Base64.getMimeDecoder().decode(encoded);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < encoded.length(); i++) {
                char c = encoded.charAt(i);
                if (c == '_') {
                    out.write(' ');
                } else if (c == '=' && i + 2 < encoded.length()) {
                    out.write(Integer.parseInt(encoded.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    out.write(c);
                }
            }
            return out.toByteArray();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The Java name of a MIME charset name (an RFC 2231 language suffix is dropped), or null. */
    static String javaCharset(String mimeCharset) {
        if (mimeCharset == null) {
            return null;
        }
        String name = mimeCharset.trim();
        int star = name.indexOf('*');
        if (star >= 0) {
            name = name.substring(0, star);
        }
        try {
            return Charset.isSupported(name) ? Charset.forName(name).name() : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- encoding and folding

    /**
     * Encodes the parts of a field value that are not ASCII as encoded words (B) of the charset
     * (UTF-8 when null). With maxLineLen above 0 the encoded words are folded so that no line
     * passes it, the first line starting at offset; otherwise they stay on one line.
     */
    public static String encodeField(String value, int offset, String charset, HeaderKind kind, int maxLineLen) {
        if (value == null || isAscii(value)) {
            return value;
        }
        if (charset == null) {
            charset = "UTF-8";
        }
        switch (kind) {
        case ADDRESSLIST: {
            Address[] addresses = Address.parse(unfold(value));
            if (addresses == null) {
                break;
            }
            for (int i = 0; i < addresses.length; i++) {
                addresses[i] = encodeAddress(addresses[i], charset);
            }
            return Address.toString(addresses);
        }
        case PARAMETERIZED: {
            StringBuilder sb = new StringBuilder();
            for (String segment : splitParameters(value)) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                int eq = segment.indexOf('=');
                if (eq > 0 && !isAscii(segment)) {
                    String v = unquote(segment.substring(eq + 1).trim());
                    sb.append(segment.substring(0, eq + 1)).append('"')
                            .append(encodeWords(v, 0, charset, -1)).append('"');
                } else {
                    sb.append(segment);
                }
            }
            return sb.toString();
        }
        default:
            break;
        }
        return encodeWords(value, offset, charset, maxLineLen);
    }

    private static Address encodeAddress(Address address, String charset) {
        String personal = address.getPersonal();
        if (personal != null && !isAscii(personal)) {
            personal = encodeWords(personal, 0, charset, -1);
        }
        if (address.isGroup()) {
            Address[] members = address.getGroup().clone();
            for (int i = 0; i < members.length; i++) {
                members[i] = encodeAddress(members[i], charset);
            }
            return new Address(members, personal);
        }
        return new Address(address.getAddress(), personal);
    }

    /**
     * Encodes a text word by word: a run of words that are not ASCII, with the blanks between
     * them, becomes encoded words; ASCII words stay.
     */
    private static String encodeWords(String text, int offset, String charset, int maxLineLen) {
        String mimeName = charset.toUpperCase(Locale.US);
        String javaName = javaCharset(charset);
        if (javaName == null) {
            javaName = "UTF-8";
            mimeName = "UTF-8";
        }
        boolean jis = "ISO-2022-JP".equalsIgnoreCase(javaName);
        // a word that opens the value cannot be folded before: it fits the room left after offset
        int firstWord = maxLineLen > 0 ? maxLineLen - offset : MAX_ENCODED_WORD;
        ArrayList<String> pieces = new ArrayList<String>();
        String[] words = text.split("(?<=\\s)(?=\\S)");
        StringBuilder run = new StringBuilder();
        for (String word : words) {
            if (!isAscii(word)) {
                run.append(word);
                continue;
            }
            if (run.length() > 0) {
                String r = run.toString();
                String trailing = r.substring(r.replaceAll("\\s+$", "").length());
                encodeRun(r.trim(), mimeName, javaName, jis, pieces, firstWord);
                pieces.add(trailing);
                run.setLength(0);
            }
            pieces.add(word);
        }
        if (run.length() > 0) {
            encodeRun(run.toString().trim(), mimeName, javaName, jis, pieces, firstWord);
        }
        // join, folding between encoded words and at blanks
        StringBuilder out = new StringBuilder();
        int column = offset;
        for (String piece : pieces) {
            if (piece.length() == 0) {
                continue;
            }
            boolean encoded = piece.startsWith("=?");
            if (encoded && out.length() > 0 && !Character.isWhitespace(out.charAt(out.length() - 1))) {
                if (maxLineLen > 0 && column + 1 + piece.length() > maxLineLen) {
                    out.append("\r\n ");
                    column = 1;
                } else {
                    out.append(' ');
                    column++;
                }
            } else if (encoded && maxLineLen > 0 && column + piece.length() > maxLineLen && out.length() > 0) {
                out.setLength(out.length() - 1);
                out.append("\r\n ");
                column = 1;
            }
            out.append(piece);
            column += piece.length();
        }
        return out.toString();
    }

    /**
     * Encodes one text as encoded words, each whole in itself and at most 75 characters long; the
     * word that opens the value (no pieces yet) at most firstWord.
     */
    private static void encodeRun(String run, String mimeName, String javaName, boolean jis, ArrayList<String> pieces,
            int firstWord) {
        String prefix = "=?" + mimeName + "?B?";
        int start = 0;
        while (start < run.length()) {
            int room = (Math.min(MAX_ENCODED_WORD, pieces.isEmpty() ? firstWord : MAX_ENCODED_WORD)
                    - prefix.length() - 2) / 4 * 3;
            int end = start;
            byte[] fitting = null;
            while (end < run.length()) {
                int next = end + Character.charCount(run.codePointAt(end));
                byte[] bytes = bytes(run.substring(start, next), javaName, jis);
                if (bytes.length > room && fitting != null) {
                    break;
                }
                fitting = bytes;
                end = next;
            }
            pieces.add(prefix + Base64.getEncoder().encodeToString(fitting) + "?=");
            start = end;
        }
    }

    private static byte[] bytes(String text, String javaName, boolean jis) {
        try {
            return TextCodec.encode(text, javaName, jis);
        } catch (UnsupportedEncodingException e) {
            return text.getBytes(Charset.forName("UTF-8"));
        }
    }

    private static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) >= 0x80) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds each line of a header line that passes 76 characters at its last blank before that,
     * never before minPos on the first line.
     */
    public static String foldHeaderLine(String line, int minPos) {
        if (line == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        String[] lines = line.split("\r\n", -1);
        for (int l = 0; l < lines.length; l++) {
            String rest = lines[l];
            int min = (l == 0) ? Math.max(minPos + 1, 1) : 1;
            if (l > 0) {
                out.append("\r\n");
            }
            while (rest.length() > 76) {
                int cut = -1;
                for (int i = 76; i > min; i--) {
                    char c = rest.charAt(i);
                    if (c == ' ' || c == '\t') {
                        cut = i;
                        break;
                    }
                }
                if (cut < 0) {
                    break;
                }
                out.append(rest, 0, cut).append("\r\n");
                rest = rest.substring(cut);
                min = 1;
            }
            out.append(rest);
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- parameters

    private static ArrayList<String> splitParameters(String value) {
        ArrayList<String> list = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '\\' && quoted && i + 1 < value.length()) {
                sb.append(c);
                c = value.charAt(++i);
            } else if (c == ';' && !quoted) {
                list.add(sb.toString());
                sb.setLength(0);
                continue;
            }
            sb.append(c);
        }
        list.add(sb.toString());
        return list;
    }

    private static String unquote(String v) {
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            return v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1");
        }
        return v;
    }

    /**
     * A parameter of a header value such as Content-Type, or with a null name the value before
     * the parameters (the MIME type). RFC 2231 continuations and charsets and encoded words are
     * decoded. Null when the header or the parameter is missing.
     */
    public static String getParameter(String headerValue, String name) {
        if (headerValue == null) {
            return null;
        }
        ArrayList<String> segments = splitParameters(unfold(headerValue));
        if (name == null) {
            return segments.get(0).trim();
        }
        String plain = null;
        String extended = null;
        TreeMap<Integer, String[]> continued = new TreeMap<Integer, String[]>();
        for (int i = 1; i < segments.size(); i++) {
            String segment = segments.get(i);
            int eq = segment.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = segment.substring(0, eq).trim().toLowerCase(Locale.US);
            String value = unquote(segment.substring(eq + 1).trim());
            String lower = name.toLowerCase(Locale.US);
            if (key.equals(lower)) {
                plain = value;
            } else if (key.equals(lower + "*")) {
                extended = value;
            } else if (key.startsWith(lower + "*")) {
                String index = key.substring(lower.length() + 1);
                boolean encoded = index.endsWith("*");
                if (encoded) {
                    index = index.substring(0, index.length() - 1);
                }
                try {
                    continued.put(Integer.parseInt(index), new String[] { value, encoded ? "*" : "" });
                } catch (NumberFormatException e) {
                    // not a continuation of this parameter
                }
            }
        }
        if (extended != null) {
            return decodeExtended(extended, null);
        }
        if (!continued.isEmpty()) {
            // the octets of all segments are joined before decoding: a character may be split
            // between two segments
            String charset = null;
            boolean encoded = false;
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Integer, String[]> e : continued.entrySet()) {
                String v = e.getValue()[0];
                if (e.getValue()[1].length() > 0) {
                    if (e.getKey() == 0) {
                        int q = v.indexOf('\'');
                        int q2 = q < 0 ? -1 : v.indexOf('\'', q + 1);
                        if (q2 > 0) {
                            charset = v.substring(0, q);
                            v = v.substring(q2 + 1);
                        }
                    }
                    sb.append(percentDecode(v, "ISO-8859-1"));
                    encoded = true;
                } else {
                    sb.append(v);
                }
            }
            String javaName = javaCharset(charset);
            return !encoded ? sb.toString() : new String(sb.toString().getBytes(Charset.forName("ISO-8859-1")),
                    Charset.forName(javaName != null ? javaName : "UTF-8"));
        }
        return plain == null ? null : decodeWords(plain);
    }

    private static String decodeExtended(String value, String charset) {
        int q = value.indexOf('\'');
        int q2 = q < 0 ? -1 : value.indexOf('\'', q + 1);
        if (q2 < 0) {
            return percentDecode(value, charset);
        }
        return percentDecode(value.substring(q2 + 1), value.substring(0, q));
    }

    private static String percentDecode(String value, String charset) {
        String javaName = javaCharset(charset);
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), javaName != null ? javaName : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /** A parameter of a header value; see {@link #getParameter(String, String)}. */
    public static String extractParameter(String headerValue, String name) {
        return getParameter(headerValue, name);
    }

    /** The filename parameter of a Content-Disposition value, or null. */
    public static String getFilename(String disposition) {
        return getParameter(disposition, "filename");
    }

    /** The filename parameter of a Content-Disposition value, or null. */
    public static String extractFilename(String disposition) throws MessagingException {
        return getFilename(disposition);
    }

    /** The MIME type of a Content-Type value, or defaultType when the value is null. */
    public static String parseMimeType(String contentType, String defaultType) {
        return contentType == null ? defaultType : getParameter(contentType, null);
    }

    /** The subtype of a Content-Type value (mixed of multipart/mixed), or null. */
    public static String parseSubType(String contentType) {
        String type = getParameter(contentType, null);
        if (type == null || type.indexOf('/') < 0) {
            return null;
        }
        return type.substring(type.indexOf('/') + 1).trim();
    }

    /** The subtype of a Content-Type value, or null. */
    public static String getSubType(String contentType) {
        return parseSubType(contentType);
    }

    /** The boundary parameter of a Content-Type value, or null. */
    public static String parseBoundary(String contentType) {
        return getParameter(contentType, "boundary");
    }

    /** The boundary parameter of a Content-Type value, or null. */
    public static String getBoundary(String contentType) {
        return parseBoundary(contentType);
    }

    /**
     * Rebuilds a header value with parameters: the value before them is mainValue (or the one
     * it had when null); each parameter of params is set, or removed where its value is null.
     * With encode, a value that is not ASCII becomes encoded words of UTF-8.
     */
    public static String buildHeaderValue(String headerValue, String mainValue, LinkedHashMap<String, String> params,
            boolean encode) throws MessagingException {
        ArrayList<String> segments = splitParameters(headerValue == null ? "" : unfold(headerValue));
        StringBuilder sb = new StringBuilder(mainValue != null ? mainValue : segments.get(0).trim());
        for (int i = 1; i < segments.size(); i++) {
            String segment = segments.get(i).trim();
            int eq = segment.indexOf('=');
            String key = eq > 0 ? segment.substring(0, eq).trim() : segment;
            if (segment.length() == 0 || containsKeyIgnoreCase(params, key)) {
                continue;
            }
            sb.append("; ").append(segment);
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getValue();
            if (v == null) {
                continue;
            }
            if (encode && !isAscii(v)) {
                v = encodeWords(v, 0, "UTF-8", -1);
            }
            sb.append("; ").append(e.getKey()).append("=\"").append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.toString();
    }

    private static boolean containsKeyIgnoreCase(Map<String, String> map, String key) {
        for (String k : map.keySet()) {
            if (k.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- dates

    /** A date of RFC 2822 (a comment such as "(JST)" is ignored), or null when it is no date. */
    public static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        String s = value.replaceAll("\\([^)]*\\)", "").replaceAll("\\s+", " ").trim();
        // a two-digit year (RFC 2822 4.3): 00-49 is 2000-2049, 50-99 is 1950-1999; "yyyy" would read it as is
        Matcher year = SHORT_YEAR.matcher(s);
        if (year.find()) {
            int yy = Integer.parseInt(year.group(2));
            s = year.group(1) + (yy < 50 ? 2000 + yy : 1900 + yy) + s.substring(year.end(2));
        }
        for (String format : DATE_FORMATS) {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setLenient(false);
            try {
                return f.parse(s);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- bodies

    /**
     * Reads the body of a parsed part, still in its transfer encoding, into a content that fits
     * its MIME type: text as a TextContent, an embedded message as a MimeMessage, any other as
     * a BinaryContent. The content is set on the part first, so that it decodes as the part says.
     */
    public static void readBody(InputStream in, BodyDescriptor descriptor, Part part) throws IOException, MessagingException {
        String mimeType = part.getMimeType();
        mimeType = mimeType == null ? "" : mimeType.toLowerCase(Locale.US);
        Content content;
        if (mimeType.startsWith("text/")) {
            content = new TextContent();
        } else if (mimeType.equals("message/rfc822")) {
            content = new MimeMessage();
        } else {
            content = new BinaryContent();
        }
        part.setContent(content);
        content.readFrom(in);
    }
}
