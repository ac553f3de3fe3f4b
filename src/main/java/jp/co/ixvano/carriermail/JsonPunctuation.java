package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.Writer;

/** Writes the pieces of JSON text: brackets, separators, names and values. */
public final class JsonPunctuation {
    private JsonPunctuation() {
    }

    public static void beginArray(Writer w) throws IOException { w.write('['); }
    public static void endArray(Writer w) throws IOException { w.write(']'); }
    public static void beginObject(Writer w) throws IOException { w.write('{'); }
    public static void endObject(Writer w) throws IOException { w.write('}'); }
    public static void comma(Writer w) throws IOException { w.write(','); }
    public static void writeArrayBegin(Writer w) throws IOException { beginArray(w); }
    public static void writeArrayEnd(Writer w) throws IOException { endArray(w); }
    public static void writeObjectBegin(Writer w) throws IOException { beginObject(w); }
    public static void writeObjectEnd(Writer w) throws IOException { endObject(w); }
    public static void writeSeparator(Writer w) throws IOException { comma(w); }

    public static void writeBoolean(Writer w, boolean value) throws IOException { w.write(String.valueOf(value)); }
    public static void writeLong(Writer w, long value) throws IOException { w.write(Long.toString(value)); }

    public static void writeDouble(Writer w, double value) throws IOException {
        if (Double.isNaN(value) || Double.isInfinite(value)) throw new IllegalArgumentException(String.valueOf(value));
        w.write(Double.toString(value));
    }

    public static void writeName(Writer w, String name) throws IOException {
        writeString(w, name);
        w.write(':');
    }

    public static void writeFieldName(Writer w, String name) throws IOException { writeName(w, name); }

    public static void writeString(Writer w, String value) throws IOException {
        if (value == null) { w.write("null"); return; }
        w.write('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': w.write("\\\""); break;
                case '\\': w.write("\\\\"); break;
                case '\n': w.write("\\n"); break;
                case '\r': w.write("\\r"); break;
                case '\t': w.write("\\t"); break;
                case '\b': w.write("\\b"); break;
                case '\f': w.write("\\f"); break;
                default:
                    if (c < 0x20) w.write(String.format("\\u%04x", (int) c));
                    else w.write(c);
            }
        }
        w.write('"');
    }

    /** Writes any value that a {@link JsonArray} or {@link JsonObject} holds. */
    public static void writeValue(Writer w, Object value) throws IOException {
        if (value == null) w.write("null");
        else if (value instanceof String) writeString(w, (String) value);
        else if (value instanceof Boolean) writeBoolean(w, (Boolean) value);
        else if (value instanceof Double || value instanceof Float) writeDouble(w, ((Number) value).doubleValue());
        else if (value instanceof Number) writeLong(w, ((Number) value).longValue());
        else if (value instanceof JsonArray) ((JsonArray) value).writeTo(w);
        else if (value instanceof JsonObject) ((JsonObject) value).writeTo(w);
        else throw new IllegalArgumentException(value.getClass().getName());
    }
}
