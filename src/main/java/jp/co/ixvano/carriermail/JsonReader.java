package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads JSON text as a stream of tokens. {@link #nextToken()} (or {@link #advance()}) moves to the next token and
 * returns its type; the getters and next* methods give the value of the token moved to last; {@link #peekToken()}
 * (or {@link #peek()}) tells the type of the next token without moving.
 */
public class JsonReader {

    public enum JsonToken {
        BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, BOOLEAN, LONG, INTEGER, DOUBLE, NULL, END_DOCUMENT
    }

    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private final Reader in;
    private int lookahead = -2;
    /** true for an object, false for an array */
    private final Deque<Boolean> stack = new ArrayDeque<Boolean>();
    private boolean afterValue;
    private boolean afterName;
    private boolean started;

    private JsonToken current;
    private Object value;
    private JsonToken peeked;
    private Object peekedValue;

    public JsonReader(Reader in) {
        this.in = in;
    }

    public static JsonReader create(String json) {
        return new JsonReader(new StringReader(json));
    }

    public static JsonReader create(InputStream in) {
        return new JsonReader(new InputStreamReader(in, CHARSET));
    }

    public static JsonReader newReader(String json) {
        return create(json);
    }

    public JsonToken nextToken() throws IOException, JsonException {
        if (peeked != null) {
            current = peeked;
            value = peekedValue;
            peeked = null;
            peekedValue = null;
        } else {
            current = read();
        }
        return current;
    }

    public JsonToken advance() throws IOException, JsonException {
        return nextToken();
    }

    public JsonToken peekToken() throws IOException, JsonException {
        if (peeked == null) {
            JsonToken savedToken = current;
            Object savedValue = value;
            peeked = read();
            peekedValue = value;
            current = savedToken;
            value = savedValue;
        }
        return peeked;
    }

    public JsonToken peek() throws IOException, JsonException {
        return peekToken();
    }

    /** Skips the next value, with all that it holds. */
    public void skipValue() throws IOException, JsonException {
        int depth = 0;
        do {
            JsonToken token = nextToken();
            if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) depth++;
            else if (token == JsonToken.END_ARRAY || token == JsonToken.END_OBJECT) depth--;
            else if (token == JsonToken.END_DOCUMENT) throw new JsonException("value expected");
        } while (depth > 0);
    }

    public String nextName() {
        return getStringValue();
    }

    public String nextString() {
        return getStringValue();
    }

    public boolean nextBoolean() {
        return getBooleanValue();
    }

    public long nextLong() {
        return getLongValue();
    }

    public double nextDouble() {
        return getDoubleValue();
    }

    public String getStringValue() {
        if (current == JsonToken.NULL) return null;
        if (current != JsonToken.STRING && current != JsonToken.NAME) throw new IllegalStateException(String.valueOf(current));
        return (String) value;
    }

    public boolean getBooleanValue() {
        checkNotNull();
        if (current != JsonToken.BOOLEAN) throw new IllegalStateException(String.valueOf(current));
        return (Boolean) value;
    }

    public long getLongValue() {
        checkNotNull();
        if (!(value instanceof Number)) throw new IllegalStateException(String.valueOf(current));
        return ((Number) value).longValue();
    }

    public double getDoubleValue() {
        checkNotNull();
        if (!(value instanceof Number)) throw new IllegalStateException(String.valueOf(current));
        return ((Number) value).doubleValue();
    }

    private void checkNotNull() {
        if (current == JsonToken.NULL) throw new JsonNullException();
    }

    private int nextChar() throws IOException {
        int c;
        if (lookahead != -2) {
            c = lookahead;
            lookahead = -2;
        } else {
            c = in.read();
        }
        return c;
    }

    private int nextNonSpace() throws IOException {
        int c;
        do {
            c = nextChar();
        } while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
        return c;
    }

    private JsonToken read() throws IOException, JsonException {
        value = null;
        int c = nextNonSpace();
        if (afterName) {
            if (c != ':') throw new JsonException("':' expected");
            afterName = false;
            c = nextNonSpace();
        } else if (afterValue) {
            if (stack.isEmpty()) {
                if (c != -1) throw new JsonException("end of input expected");
                return JsonToken.END_DOCUMENT;
            }
            boolean inObject = stack.peek();
            if (c == (inObject ? '}' : ']')) {
                stack.pop();
                afterValue = true;
                return inObject ? JsonToken.END_OBJECT : JsonToken.END_ARRAY;
            }
            if (c != ',') throw new JsonException("',' expected");
            afterValue = false;
            c = nextNonSpace();
            if (inObject) {
                if (c != '"') throw new JsonException("name expected");
                value = readString();
                afterName = true;
                return JsonToken.NAME;
            }
        } else if (!stack.isEmpty() && stack.peek()) {
            // just after '{'
            if (c == '}') {
                stack.pop();
                afterValue = true;
                return JsonToken.END_OBJECT;
            }
            if (c != '"') throw new JsonException("name expected");
            value = readString();
            afterName = true;
            return JsonToken.NAME;
        } else if (!stack.isEmpty() && c == ']' && !afterName) {
            stack.pop();
            afterValue = true;
            return JsonToken.END_ARRAY;
        } else if (stack.isEmpty() && started) {
            if (c != -1) throw new JsonException("end of input expected");
            return JsonToken.END_DOCUMENT;
        }
        return readValue(c);
    }

    /** Reads the value that begins with c, in a place where a value is due. */
    private JsonToken readValue(int c) throws IOException, JsonException {
        started = true;
        switch (c) {
            case -1:
                throw new JsonException("unexpected end of input");
            case '{':
                stack.push(Boolean.TRUE);
                return JsonToken.BEGIN_OBJECT;
            case '[':
                stack.push(Boolean.FALSE);
                return JsonToken.BEGIN_ARRAY;
            case '"':
                value = readString();
                afterValue = true;
                return JsonToken.STRING;
            case 't':
                readWord("rue");
                value = Boolean.TRUE;
                afterValue = true;
                return JsonToken.BOOLEAN;
            case 'f':
                readWord("alse");
                value = Boolean.FALSE;
                afterValue = true;
                return JsonToken.BOOLEAN;
            case 'n':
                readWord("ull");
                afterValue = true;
                return JsonToken.NULL;
            default:
                if (c == '-' || (c >= '0' && c <= '9')) {
                    afterValue = true;
                    return readNumber(c);
                }
                throw new JsonException("unexpected character: " + (char) c);
        }
    }

    private void readWord(String rest) throws IOException, JsonException {
        for (int i = 0; i < rest.length(); i++) {
            if (nextChar() != rest.charAt(i)) throw new JsonException("bad literal");
        }
    }

    private JsonToken readNumber(int first) throws IOException, JsonException {
        StringBuilder sb = new StringBuilder();
        sb.append((char) first);
        boolean fraction = false;
        int c;
        while (true) {
            c = nextChar();
            if (c >= '0' && c <= '9' || c == '-' || c == '+') {
                sb.append((char) c);
            } else if (c == '.' || c == 'e' || c == 'E') {
                fraction = true;
                sb.append((char) c);
            } else {
                break;
            }
        }
        lookahead = c;
        String text = sb.toString();
        try {
            if (!fraction) {
                try {
                    value = Long.parseLong(text);
                    return JsonToken.LONG;
                } catch (NumberFormatException tooLong) {
                    // falls through to a double
                }
            }
            value = Double.parseDouble(text);
            return JsonToken.DOUBLE;
        } catch (NumberFormatException e) {
            throw new JsonException("bad number: " + text);
        }
    }

    private String readString() throws IOException, JsonException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = nextChar();
            if (c == -1) throw new JsonException("unterminated string");
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append((char) c);
                continue;
            }
            c = nextChar();
            switch (c) {
                case '"': case '\\': case '/': sb.append((char) c); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u': {
                    char[] hex = new char[4];
                    for (int i = 0; i < 4; i++) {
                        int h = nextChar();
                        if (h == -1) throw new JsonException("unterminated string");
                        hex[i] = (char) h;
                    }
                    try {
                        sb.append((char) Integer.parseInt(new String(hex), 16));
                    } catch (NumberFormatException e) {
                        throw new JsonException("bad escape");
                    }
                    break;
                }
                default: throw new JsonException("bad escape");
            }
        }
    }
}
