/*
 * Maps JSON objects to instances of one bean class and back, with a map from JSON field name to
 * ValueConverter doing the per-field work. Reading pulls tokens from a JsonReader: readList
 * expects an array and calls readObject for each element, and readObject creates the bean with its
 * no-argument constructor and hands each named member to readField, which looks up the converter.
 * Writing goes the other way: writeArray loops over a list calling writeObjectBody, which puts
 * writeFields between object punctuation. The public entry points wrap these steps and turn a
 * caught CodecRuntimeException into a null result or a silent return.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.ixvano.carriermail.JsonReader.JsonToken;

public class BeanJsonCodec<T> {
    /**
     * Bean type to build; readObject calls its no-argument constructor through newInstance, so it
     * needs an accessible one or readObject throws IllegalArgumentException.
     */
    public Class<T> valueClass;
    /**
     * When true, a member name with no converter fails the whole read with JsonException; when
     * false, that member's value is skipped and reading goes on.
     */
    public boolean strictMode;
    /**
     * Keyed by JSON field name; readField looks converters up here, and writeFields emits fields
     * in this map's key iteration order.
     */
    public Map<String, ValueConverter<T>> fieldConverters;
    
    public BeanJsonCodec(Class<T> valueClass, boolean strictMode, Map<String, ValueConverter<T>> fieldConverters) {
        this.valueClass = valueClass;
        this.strictMode = strictMode;
        this.fieldConverters = fieldConverters;
    }
    
    /**
     * Parses a complete JSON array from text; a JSON null yields null, and each element becomes a
     * bean or a null entry.
     */
    public List<T> parseList(String src) throws IOException, JsonException {
        try {
            return readList(JsonReader.create(src), null);
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public List<T> parseList(String src, ReadListener listener) throws IOException, JsonException {
        try {
            return readList(JsonReader.create(src), listener);
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public List<T> parseList(InputStream src) throws IOException, JsonException {
        try {
            return readList(JsonReader.create(src), null);
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public List<T> parseList(InputStream src, ReadListener listener) throws IOException, JsonException {
        try {
            return readList(JsonReader.create(src), listener);
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    /**
     * Reads from the caller's reader at its current position, so an array embedded in a larger
     * document can be read and the reader reused afterwards.
     */
    public List<T> parseList(JsonReader r) throws IOException, JsonException {
        try {
            return readList(r, null);
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public List<T> readList(JsonReader r, ReadListener listener) throws IOException, JsonException {
        try {
            List<T> list = new ArrayList<T>();
            
            JsonToken token = r.nextToken();
            // A leading JSON null returns null instead of an empty list.
            if (token == JsonToken.NULL) {
                return null;
            }
            // An object where an array was expected gets its own message, separate from other
            // wrong tokens such as a bare string or number.
            if (token != JsonToken.BEGIN_ARRAY) {
                if (token == JsonToken.BEGIN_OBJECT) {
                    throw new JsonException(ip.lastIndexOf(435, ""));
                }
                throw new JsonException(ip.lastIndexOf(90, ""));
            }
            
            // peek does not consume, so each element's opening token is left for readObject; for
            // [{...}, null] the loop runs twice and the list holds a bean then a null entry.
            while (r.peek() != JsonToken.END_ARRAY) {
                list.add(readObject(r, listener));
            }
            // Consumes the END_ARRAY that peek saw, so a caller sharing the reader resumes after
            // the array.
            r.nextToken();        
            return list;
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public T parseObject(String src) throws IOException, JsonException {
        try {
            return readObject(JsonReader.create(src), null);
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public T parseObject(String src, ReadListener context) throws IOException, JsonException {
        try {
            return readObject(JsonReader.create(src), context);   
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public T parseObject(InputStream src) throws IOException, JsonException {
        try {
            return readObject(JsonReader.create(src), null);
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public T parseObject(InputStream src, ReadListener listener) throws IOException, JsonException {
        try {
            return readObject(JsonReader.create(src), listener);
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public T parseObject(JsonReader r) throws IOException, JsonException {
        try {
            return readObject(r, null);
        }
        catch (CodecRuntimeException e) {
            return null;
        }
    }
    
    public T readObject(JsonReader r, ReadListener listener) throws IOException, JsonException {
        // Consumes the value's first token; a JSON null gives null without creating a bean or
        // calling the listener.
        JsonToken token = r.nextToken();
        if (token == JsonToken.NULL) {
            return null;
        }
        if (token != JsonToken.BEGIN_OBJECT) {
            if (token == JsonToken.BEGIN_ARRAY) {
                throw new JsonException(ip.lastIndexOf(-55, ""));
            }
            throw new JsonException(ip.lastIndexOf(55, ""));
        }
        
        T value;
        try {
            // A fresh bean per JSON object; both reflective failures become
            // IllegalArgumentException, which the parse wrappers do not catch because they catch
            // only CodecRuntimeException.
            value = valueClass.newInstance();
        }
        catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        
        // Reads member by member until END_OBJECT; after each name the converter or skipValue has
        // to consume exactly that member's value, because the next token read here must be another
        // NAME or END_OBJECT.
        while (true) {
            token = r.nextToken();
            if (token == JsonToken.END_OBJECT) {
                break;
            }
            if (token == JsonToken.NAME) {
                String name = r.nextName();
                if (!readField(r, listener, name, value)) {
                    // In strict mode the unknown name is appended to the message; for {"x":1} with
                    // no converter for x the read fails instead of skipping the 1.
                    if (strictMode) {
                        throw new JsonException(ip.lastIndexOf(-73, "") + name);
                    }
                    else {
                        r.skipValue();
                    }
                }
                continue;
            }
            // Any other token in member position, such as a value with no name before it, ends the
            // read with that token appended to the message.
            throw new JsonException(ip.lastIndexOf(-48, "") + token);
        }

        // The listener runs once per bean, after all its fields are set, so in a list read it sees
        // the beans in element order.
        if (listener != null) { 
            listener.onRead(value);
        }
        
        return value;
    }
    
    /**
     * When no converter is mapped to the name the value is left unread and false is returned,
     * letting readObject skip it or fail in strict mode; otherwise the converter reads the value
     * into object.
     */
    public boolean readField(JsonReader r, ReadListener listener, String name, T object) throws IOException, JsonException {
        try {
            ValueConverter<T> converter = fieldConverters.get(name);
            if (converter == null) {
                return false;
            }
            converter.read(r, object);
            return true;
        }
        catch (CodecRuntimeException e) {
            return false;
        }
    }
    
    /**
     * Wraps the stream in a writer using JsonReader.CHARSET; the wrapper is never closed, so the
     * caller's stream stays open, and the bytes still arrive because the methods below flush.
     */
    public void writeList(OutputStream out, List<T> list) throws IOException {
        try {
            OutputStreamWriter w = new OutputStreamWriter(out, JsonReader.CHARSET);
            writeListOrNull(w, list);
        }
        catch (CodecRuntimeException e) {
        }
    }
    
    public void writeList(Writer out, List<T> list) throws IOException {
        try {
            writeListOrNull(out, list);
        }
        catch (CodecRuntimeException e) {
        }
    }
    
    /**
     * A null list is written as a fixed string and flushed; otherwise writeArray produces the
     * bracketed array.
     */
    public void writeListOrNull(Writer out, List<T> list) throws IOException {
        try {
            if (list == null) {
                out.write(ip.lastIndexOf(95, ""));
                out.flush();
                return;
            }
            writeArray(out, list);
        }
        catch (CodecRuntimeException e) {
        }
    }
    
    public void writeArray(Writer out, List<T> list) throws IOException {
        if (list == null) {
            out.write(a1k.valueOf("", 203));
            out.flush();
            return;
        }
        
        JsonPunctuation.writeArrayBegin(out);
        
        int size = list.size();
        // Separators go only between elements: for three beans, after indexes 0 and 1 but not
        // after 2. A null element is written by writeObjectBody as a fixed string instead of
        // braces.
        for (int i = 0; i < size; i++) {
            writeObjectBody(out, list.get(i));
            if (i + 1 < size) {
                JsonPunctuation.writeSeparator(out);
            }
        }
        JsonPunctuation.writeArrayEnd(out);        
        
        // The final flush pushes the text through any buffering writer, such as the
        // OutputStreamWriter created in writeList.
        out.flush();
    }
    
    /**
     * Same stream handling as writeList: encodes with JsonReader.CHARSET and leaves the stream
     * open.
     */
    public void writeObject(OutputStream out, T value) throws IOException {
        try {
            OutputStreamWriter w = new OutputStreamWriter(out, JsonReader.CHARSET);
            writeObjectOrNull(w, value);
        }
        catch (CodecRuntimeException e) {
        }
    }
    
    public void writeObject(Writer out, T value) throws IOException {
        try {
            writeObjectOrNull(out, value);
        }
        catch (CodecRuntimeException e) {
        }
    }
    
    public void writeObjectOrNull(Writer out, T value) throws IOException {
        try {
            if (value == null) {
                out.write(ip.lastIndexOf(168, ""));
                out.flush();
                return;
            }
            writeObjectBody(out, value);
        }
        catch (CodecRuntimeException e) {
        }
    }
    
    /**
     * Writes one bean as braces around its fields, or a fixed string for null. Only the non-null
     * path flushes, so a null element inside writeArray relies on that method's closing flush.
     */
    public void writeObjectBody(Writer out, T value) throws IOException {
        try {
            if (value == null) {
                out.write(ip.lastIndexOf(39, ""));
                return;
            }
            
            JsonPunctuation.writeObjectBegin(out);
            
            writeFields(out, value);
            
            JsonPunctuation.writeObjectEnd(out);
            
            out.flush();
        }
        catch (CodecRuntimeException e) {
        }
    }

    /**
     * Counts the keys written so that no separator follows the last one: with keys a, b, c there
     * are separators after a and b. The name is written here, so each converter is expected to
     * write just the value.
     */
    public void writeFields(Writer out, T value) throws IOException {
        int i = 0;
        for (String key : fieldConverters.keySet()) {
            JsonPunctuation.writeFieldName(out, key);
            
            fieldConverters.get(key).write(out, value);
            
            i++;
            if (i != fieldConverters.size()) {
                JsonPunctuation.writeSeparator(out);
            }
        }
    }
}
