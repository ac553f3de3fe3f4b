package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.ixvano.carriermail.JsonReader.JsonToken;

/** A JSON object: names to values, in the order read. */
public class JsonObject extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /** Reads an object from the reader; returns null for a JSON null value. */
    public static JsonObject readObject(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.advance();
        if (token == JsonToken.NULL) return null;
        if (token != JsonToken.BEGIN_OBJECT) throw new JsonException("object expected: " + token);
        JsonObject object = new JsonObject();
        while ((token = reader.advance()) != JsonToken.END_OBJECT) {
            if (token != JsonToken.NAME) throw new JsonException("name expected: " + token);
            String name = reader.nextName();
            object.put(name, JsonArray.readValue(reader));
        }
        return object;
    }

    public void writeTo(Writer writer) throws IOException {
        JsonPunctuation.beginObject(writer);
        int i = 0;
        for (Map.Entry<String, Object> entry : entrySet()) {
            if (i++ > 0) JsonPunctuation.comma(writer);
            JsonPunctuation.writeName(writer, entry.getKey());
            JsonPunctuation.writeValue(writer, entry.getValue());
        }
        JsonPunctuation.endObject(writer);
    }
}
