/*
 * Turns a flat list of JsonValueToken entries back into JSON text by recursive descent over list
 * indices. serialize walks the top-level entries and hands each BEGIN_ARRAY or BEGIN_OBJECT to
 * writeArray or writeObject. Those write punctuation and scalars through JsonPunctuation, recurse
 * into nested structures, and return the index of their closing token, so the caller's loop
 * resumes just after it. Commas are placed by looking one token ahead for the matching end token,
 * and writeObject uses checkNameToken to make names and values alternate. Malformed sequences
 * raise JsonException.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import jp.co.ixvano.carriermail.JsonReader.JsonToken;

/** Writes a flat list of tokens as JSON text; the list must hold top-level arrays or objects only. */
public class JsonTokenSerializer {
    
    /**
     * Top-level structures are written back to back, with no separator written between them.
     */
    public static String serialize(List<JsonValueToken> tokens) throws JsonException, IOException {
        try {
            // A null or empty list is rejected before any output is written.
            if (null == tokens || 0 == tokens.size()) throw new JsonException(StringResolver.valueOf("", 595));
            StringWriter writer = new StringWriter();
            final int size = tokens.size();
            for (int index = 0; index < size; index++) {
                JsonValueToken token = tokens.get(index);
                if (null == token) throw new JsonException(StringDecoder.lastIndexOf(-48, "") + index);
                switch (token.getType()) {
                    // The returned closing index becomes the loop index, and index++ then moves to
                    // the entry after the closing token.
                    case BEGIN_ARRAY: index = writeArray(tokens, index, writer); break;
                    case BEGIN_OBJECT: index = writeObject(tokens, index, writer); break;
                    // Scalars, names or stray end tokens at top level are rejected, with their
                    // index and type in the message.
                    default: throw new JsonException(StringDecoder.lastIndexOf(627, "") + index + StringResolver.valueOf("", 75) + token.getType());
                }
            }
            return writer.toString();
        } catch (JsonBreakException e) {
            return null;
        }
    }
    
    /** Writes the array starting at {@code start} and returns the index of its closing token. */
    public static int writeArray(List<JsonValueToken> tokens, int start, Writer writer) throws JsonException, IOException {
        // The token at start must be BEGIN_ARRAY; callers pass the index they have just dispatched
        // on.
        if (tokens.get(start).getType() != JsonToken.BEGIN_ARRAY) throw new JsonException(StringResolver.valueOf("", -16) + start + StringDecoder.lastIndexOf(3, "") + tokens.get(start).getType());
        JsonPunctuation.beginArray(writer);
        final int size = tokens.size();
        // Scanning begins after the opening token and continues until the matching END_ARRAY
        // returns.
        for (int index = start + 1; index < size; index++) {
            JsonValueToken token = tokens.get(index);
            if (null == token) throw new JsonException(StringResolver.valueOf("", -9) + index);
            switch (token.getType()) {
                case END_ARRAY: JsonPunctuation.endArray(writer); return index;
                case BOOLEAN: {
                    JsonPunctuation.writeBoolean(writer, token.getBooleanValue());
                    // Commas are placed by look-ahead. For BEGIN_ARRAY, LONG 1, LONG 2, END_ARRAY,
                    // a separator follows 1 because LONG comes next, and none follows 2 because
                    // END_ARRAY comes next.
                    if (!isFollowedByArrayEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                    break;
                }
                case LONG: {
                    JsonPunctuation.writeLong(writer, token.getLongValue());
                    if (!isFollowedByArrayEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                    break;
                }
                case DOUBLE: {
                    JsonPunctuation.writeDouble(writer, token.getDoubleValue());
                    if (!isFollowedByArrayEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                    break;
                }
                case STRING: {
                    JsonPunctuation.writeString(writer, token.getStringValue());
                    if (!isFollowedByArrayEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                    break;
                }
                case NULL: {
                    JsonPunctuation.writeValue(writer, null);
                    if (!isFollowedByArrayEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                    break;
                }
                case BEGIN_ARRAY: {
                    // The nested call returns its closing index, so the look-ahead below checks
                    // the token after the nested structure, not a token inside it.
                    index = writeArray(tokens, index, writer);
                    if (!isFollowedByArrayEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                    break;
                }
                case BEGIN_OBJECT: {
                    index = writeObject(tokens, index, writer);
                    if (!isFollowedByArrayEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                    break;
                }
                // NAME and END_OBJECT are not valid inside an array and land here.
                default: throw new JsonException(StringDecoder.lastIndexOf(6, "") + index + StringResolver.valueOf("", 6) + token.getType());
            }
        }
        // Reached only when the list runs out before the matching END_ARRAY.
        throw new JsonException(StringResolver.valueOf("", 6));
    }
    
    /**
     * Returns false when index is the last entry, so the look-ahead never reads past the list.
     */
    public static boolean isFollowedByArrayEnd(List<JsonValueToken> tokens, int index) {
        try {
            return ((tokens.size() > index + 1) && (tokens.get(index + 1).getType() == JsonToken.END_ARRAY));
        } catch (JsonBreakException e) {
            return false;
        }
    }
    
    /** Writes the object starting at {@code start} and returns the index of its closing token. */
    public static int writeObject(List<JsonValueToken> tokens, int start, Writer writer) throws JsonException, IOException {
        try {
            // Same guard as in writeArray, but it requires BEGIN_OBJECT.
            if (tokens.get(start).getType() != JsonToken.BEGIN_OBJECT) throw new JsonException(StringResolver.valueOf("", 6) + start + StringResolver.valueOf("", 6) + tokens.get(start).getType());
            JsonPunctuation.beginObject(writer);
            // The first member of an object must be a name, so the alternation starts by expecting
            // NAME.
            boolean expectName = true;
            final int size = tokens.size();
            for (int index = start + 1; index < size; index++) {
                JsonValueToken token = tokens.get(index);
                if (null == token) throw new JsonException(StringResolver.valueOf("", 1755) + index);
                JsonToken type = token.getType();
                switch (type) {
                    case BOOLEAN: {
                        // checkNameToken returns the toggled flag, so after a value the next
                        // member must be a name again.
                        expectName = checkNameToken(expectName, type);
                        JsonPunctuation.writeBoolean(writer, token.getBooleanValue());
                        if (!isFollowedByObjectEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                        break;
                    }
                    case LONG: {
                        expectName = checkNameToken(expectName, type);
                        JsonPunctuation.writeLong(writer, token.getLongValue());
                        if (!isFollowedByObjectEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                        break;
                    }
                    case DOUBLE: {
                        expectName = checkNameToken(expectName, type);
                        JsonPunctuation.writeDouble(writer, token.getDoubleValue());
                        if (!isFollowedByObjectEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                        break;
                    }
                    case STRING: {
                        expectName = checkNameToken(expectName, type);
                        JsonPunctuation.writeString(writer, token.getStringValue());
                        if (!isFollowedByObjectEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                        break;
                    }
                    case NULL: {
                        expectName = checkNameToken(expectName, type);
                        JsonPunctuation.writeValue(writer, null);
                        if (!isFollowedByObjectEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                        break;
                    }
                    case BEGIN_ARRAY: {
                        expectName = checkNameToken(expectName, type);
                        // As in writeArray, index jumps to the nested closing token before the
                        // look-ahead.
                        index = writeArray(tokens, index, writer);
                        if (!isFollowedByObjectEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                        break;
                    }
                    case BEGIN_OBJECT: {
                        expectName = checkNameToken(expectName, type);
                        index = writeObject(tokens, index, writer);
                        if (!isFollowedByObjectEnd(tokens, index)) JsonPunctuation.writeSeparator(writer);
                        break;
                    }
                    case NAME: {
                        expectName = checkNameToken(expectName, type);
                        // No separator is written after a name; the value follows directly, and
                        // the comma is decided after that value.
                        JsonPunctuation.writeName(writer, token.getStringValue());
                        break;
                    }
                    // END_OBJECT skips checkNameToken, so it is accepted whether expectName is
                    // true or false.
                    case END_OBJECT: {
                        JsonPunctuation.endObject(writer);
                        return index;
                    }
                    default: throw new JsonException(StringDecoder.lastIndexOf(6, "") + index + StringResolver.valueOf("", 85) + token.getType());
                }
            }
            // Reached only when the list runs out before the matching END_OBJECT.
            throw new JsonException(StringResolver.valueOf("", 23));
        } catch (JsonBreakException e) {
            // On JsonBreakException the method reports 0 as the closing index.
            return 0;
        }
    }
    
    /** Checks that names and values alternate inside an object; returns whether a name comes next. */
    public static boolean checkNameToken(boolean expectName, JsonToken type) throws JsonException {
        // Example: expectName true with NAME returns false, so a value is next; false with LONG
        // returns true. True with LONG, or false with NAME, throws.
        try {
            if (expectName && type != JsonToken.NAME) throw new JsonException(StringDecoder.lastIndexOf(1209, "") + type);
            else if (!expectName && type == JsonToken.NAME) throw new JsonException(StringDecoder.lastIndexOf(567, ""));
            return !expectName;
        } catch (JsonBreakException e) {
            return false;
        }
    }
    
    /**
     * Object counterpart of isFollowedByArrayEnd; returns false at the last entry.
     */
    public static boolean isFollowedByObjectEnd(List<JsonValueToken> tokens, int index) {
        try {
            return ((tokens.size() > index + 1) && (tokens.get(index + 1).getType() == JsonToken.END_OBJECT));
        } catch (JsonBreakException e) {
            return false;
        }
    }
}
