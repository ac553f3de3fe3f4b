/*
 * Pulls tokens from a JsonReader and turns them into boxed Java values, or walks a whole JSON
 * array into an ArrayList. Each method starts with nextToken, switches on the token type, and
 * reads the payload through the reader's typed getters. The list methods loop on peekToken until
 * END_ARRAY and then consume that closing token, so the reader ends just past the array.
 * Unexpected token types raise IllegalStateException, and some methods also turn a
 * JsonNullException into a null result. The reader is shared mutable state: each call advances it,
 * and tokens read before a failure stay consumed.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import jp.co.ixvano.carriermail.JsonReader.JsonToken;

/** Reads single values and arrays of values from a {@link JsonReader}; a JSON null yields null. */
public class JsonReaders {
    
    /**
     * Accepts only LONG or NULL. The long is narrowed by an int cast that keeps the low 32 bits,
     * so 4294967297 becomes 1 and 2147483648 becomes -2147483648.
     */
    public static Integer readInteger(JsonReader reader) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case LONG: return (int) reader.getLongValue();
                case NULL: return null;
                // Any other token, such as STRING or BEGIN_ARRAY, is rejected, and the token is
                // appended to the message.
                default: throw new IllegalStateException(StringDecoder.lastIndexOf(195, "") + token);
            }
        } catch (JsonNullException e) {
            return null;
        }
    }

    /**
     * Same contract as readInteger, but the full long is returned with no narrowing.
     */
    public static Long readLong(JsonReader reader) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case LONG: return reader.getLongValue();
                case NULL: return null;
                default: throw new IllegalStateException(StringResolver.valueOf("", 3) + token);
            }
        } catch (JsonNullException e) {
            return null;
        }
    }
    
    /**
     * Narrowing to byte keeps the low 8 bits: 300 becomes 44 and 200 becomes -56.
     */
    public static Byte readByte(JsonReader reader) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case LONG: return (byte) reader.getLongValue();
                case NULL: return null;
                default: throw new IllegalStateException(StringDecoder.lastIndexOf(3, "") + token);
            }
        } catch (JsonNullException e) {
            return null;
        }
    }
    
    /**
     * Narrowing to short keeps the low 16 bits: 70000 becomes 4464 and 40000 becomes -25536.
     */
    public static Short readShort(JsonReader reader) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case LONG: return (short) reader.getLongValue();
                case NULL: return null;
                default: throw new IllegalStateException(StringResolver.valueOf("", 100) + token);
            }
        } catch (JsonNullException e) {
            return null;
        }
    }

    /**
     * Only BOOLEAN or NULL are accepted, so a STRING token is rejected even when its text reads
     * true.
     */
    public static Boolean readBoolean(JsonReader reader) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case BOOLEAN: return reader.getBooleanValue();
                case NULL: return null;
                default: throw new IllegalStateException(StringResolver.valueOf("", 2009) + token);
            }
        } catch (JsonNullException e) {
            return null;
        }
    }
    
    /**
     * A character is carried as a one-character JSON string; STRING and NULL are the only accepted
     * tokens.
     */
    public static Character readCharacter(JsonReader reader) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case STRING: {
                    String value = reader.getStringValue();
                    // length() counts UTF-16 units, so "", "ab" and a supplementary character such
                    // as an emoji (two units) all fail this check, and the offending string goes
                    // into the message.
                    if (value.length() != 1) throw new IllegalStateException(StringDecoder.lastIndexOf(-16, "") + value);
                    return value.charAt(0);
                }
                case NULL: return null;
                default: throw new IllegalStateException(StringDecoder.lastIndexOf(227, "") + token);
            }
        } catch (JsonNullException e) {
            return null;
        }
    }
    
    /**
     * Unlike the integer readers, this has no JsonNullException handler, so that exception reaches
     * the caller. Only DOUBLE is accepted: a LONG token is rejected, so a whole number that the
     * reader tokenizes as LONG cannot be read here.
     */
    public static Double readDouble(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.nextToken();
        switch (token) {
            case DOUBLE: return reader.getDoubleValue();
            case NULL: return null;
            default: throw new IllegalStateException(StringResolver.valueOf("", 17) + token);
        }
    }
    
    /**
     * Same token rules as readDouble, also with no JsonNullException handler.
     */
    public static Float readFloat(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.nextToken();
        switch (token) {
            // The float cast rounds to the nearest float and overflows to infinity beyond float
            // range, e.g. 1e40 becomes Infinity.
            case DOUBLE: return (float) reader.getDoubleValue();
            case NULL: return null;
            default: throw new IllegalStateException(StringDecoder.lastIndexOf(4, "") + token);
        }
    }
    
    /**
     * Reads an array of integers; a null array yields null, and null elements stay as null
     * entries, so the list size matches the array length.
     */
    public static List<Integer> readIntegerList(JsonReader reader) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case BEGIN_ARRAY: {
                    List<Integer> list = new ArrayList<Integer>();
                    // peekToken must leave the token unread, because the next line consumes it. An
                    // empty array stops here at once and gives an empty list.
                    while (reader.peekToken() != JsonToken.END_ARRAY) {
                        JsonToken element = reader.nextToken();
                        switch (element) {
                            // Each element gets the same low-32-bit narrowing as readInteger.
                            case LONG: list.add((int) reader.getLongValue()); break;
                            case NULL: list.add(null); break;
                            default: throw new IllegalStateException(StringDecoder.lastIndexOf(36, "") + element);
                        }
                    }
                    // Consumes the END_ARRAY that stopped the loop, so the reader sits after the
                    // whole array.
                    reader.nextToken();
                    return list;
                }
                case NULL: return null;
                // Unlike the element errors, this message carries no token.
                default: throw new IllegalStateException(StringResolver.valueOf("", 31));
            }
        } catch (JsonNullException e) {
            return null;
        }
    }
    
    /**
     * Same walk as readIntegerList, but with no JsonNullException handler, so that exception
     * escapes. Elements keep their full long value.
     */
    public static List<Long> readLongList(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.nextToken();
        switch (token) {
            case BEGIN_ARRAY: {
                List<Long> list = new ArrayList<Long>();
                while (reader.peekToken() != JsonToken.END_ARRAY) {
                    JsonToken element = reader.nextToken();
                    switch (element) {
                        case LONG: list.add(reader.getLongValue()); break;
                        case NULL: list.add(null); break;
                        default: throw new IllegalStateException(StringDecoder.lastIndexOf(62, "") + element);
                    }
                }
                reader.nextToken();
                return list;
            }
            case NULL: return null;
            default: throw new IllegalStateException(StringResolver.valueOf("", -80));
        }
    }

    /**
     * Byte elements keep only their low 8 bits, e.g. [1, 255] reads as [1, -1]. There is no
     * JsonNullException handler.
     */
    public static List<Byte> readByteList(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.nextToken();
        switch (token) {
            case BEGIN_ARRAY: {
                List<Byte> list = new ArrayList<Byte>();
                while (reader.peekToken() != JsonToken.END_ARRAY) {
                    JsonToken element = reader.nextToken();
                    switch (element) {
                        case LONG: list.add((byte) reader.getLongValue()); break;
                        case NULL: list.add(null); break;
                        default: throw new IllegalStateException(StringDecoder.lastIndexOf(79, "") + element);
                    }
                }
                reader.nextToken();
                return list;
            }
            case NULL: return null;
            default: throw new IllegalStateException(StringDecoder.lastIndexOf(41, ""));
        }
    }

    /**
     * Short elements keep only their low 16 bits, e.g. 65535 reads as -1. There is no
     * JsonNullException handler.
     */
    public static List<Short> readShortList(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.nextToken();
        switch (token) {
            case BEGIN_ARRAY: {
                List<Short> list = new ArrayList<Short>();
                while (reader.peekToken() != JsonToken.END_ARRAY) {
                    JsonToken element = reader.nextToken();
                    switch (element) {
                        case LONG: list.add((short) reader.getLongValue()); break;
                        case NULL: list.add(null); break;
                        default: throw new IllegalStateException(StringDecoder.lastIndexOf(1323, "") + element);
                    }
                }
                reader.nextToken();
                return list;
            }
            case NULL: return null;
            default: throw new IllegalStateException(StringDecoder.lastIndexOf(441, ""));
        }
    }

    /**
     * Accepts BOOLEAN and NULL elements only; a LONG such as 1 or 0 in the array is rejected, with
     * the token in the message.
     */
    public static List<Boolean> readBooleanList(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.nextToken();
        switch (token) {
            case BEGIN_ARRAY: {
                List<Boolean> list = new ArrayList<Boolean>();
                while (reader.peekToken() != JsonToken.END_ARRAY) {
                    JsonToken element = reader.nextToken();
                    switch (element) {
                        case BOOLEAN: list.add(reader.getBooleanValue()); break;
                        case NULL: list.add(null); break;
                        default: throw new IllegalStateException(StringResolver.valueOf("", 289) + element);
                    }
                }
                reader.nextToken();
                return list;
            }
            case NULL: return null;
            default: throw new IllegalStateException(StringDecoder.lastIndexOf(38, ""));
        }
    }

    /**
     * Each element must be a one-unit string, as in readCharacter. A bad element aborts the whole
     * list: ["a","bc"] throws at "bc", after "a" has already been consumed.
     */
    public static List<Character> readCharacterList(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.nextToken();
        switch (token) {
            case BEGIN_ARRAY: {
                List<Character> list = new ArrayList<Character>();
                while (reader.peekToken() != JsonToken.END_ARRAY) {
                    JsonToken element = reader.nextToken();
                    switch (element) {
                        case STRING: {
                            String value = reader.getStringValue();
                            if (value.length() != 1) throw new IllegalStateException(StringDecoder.lastIndexOf(26, "") + value);
                            list.add(value.charAt(0));
                            break;
                        }
                        case NULL: list.add(null); break;
                        default: throw new IllegalStateException(StringResolver.valueOf("", 5) + element);
                    }
                }
                reader.nextToken();
                return list;
            }
            case NULL: return null;
            default: throw new IllegalStateException(StringResolver.valueOf("", 31));
        }
    }

    /**
     * Only DOUBLE elements are accepted, so [1.5, 2] fails at the second element if the reader
     * tokenizes 2 as LONG.
     */
    public static List<Double> readDoubleList(JsonReader reader) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case BEGIN_ARRAY: {
                    List<Double> list = new ArrayList<Double>();
                    while (reader.peekToken() != JsonToken.END_ARRAY) {
                        JsonToken element = reader.nextToken();
                        switch (element) {
                            case DOUBLE: list.add(reader.getDoubleValue()); break;
                            case NULL: list.add(null); break;
                            default: throw new IllegalStateException(StringResolver.valueOf("", 135) + element);
                        }
                    }
                    reader.nextToken();
                    return list;
                }
                case NULL: return null;
                default: throw new IllegalStateException(StringDecoder.lastIndexOf(4, ""));
            }
        } catch (JsonNullException e) {
            return null;
        }
    }

    /**
     * Elements are narrowed by a float cast, e.g. 0.1 becomes the nearest float, which widens back
     * to 0.10000000149011612.
     */
    public static List<Float> readFloatList(JsonReader reader) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case BEGIN_ARRAY: {
                    List<Float> list = new ArrayList<Float>();
                    while (reader.peekToken() != JsonToken.END_ARRAY) {
                        JsonToken element = reader.nextToken();
                        switch (element) {
                            case DOUBLE: list.add((float) reader.getDoubleValue()); break;
                            case NULL: list.add(null); break;
                            default: throw new IllegalStateException(StringDecoder.lastIndexOf(989, "") + element);
                        }
                    }
                    reader.nextToken();
                    return list;
                }
                case NULL: return null;
                default: throw new IllegalStateException(StringResolver.valueOf("", 79));
            }
        } catch (JsonNullException e) {
            return null;
        }
    }

    /**
     * String elements are kept as getStringValue returns them; NULL becomes a null entry, so ["a",
     * null] gives a two-element list.
     */
    public static List<String> readStringList(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.nextToken();
        switch (token) {
            case BEGIN_ARRAY: {
                List<String> list = new ArrayList<String>();
                while (reader.peekToken() != JsonToken.END_ARRAY) {
                    JsonToken element = reader.nextToken();
                    switch (element) {
                        case STRING: list.add(reader.getStringValue()); break;
                        case NULL: list.add(null); break;
                        default: throw new IllegalStateException(StringResolver.valueOf("", -4) + element);
                    }
                }
                reader.nextToken();
                return list;
            }
            case NULL: return null;
            default: throw new IllegalStateException(StringResolver.valueOf("", 533));
        }
    }
    
    /**
     * Each LONG element goes to the Date constructor as milliseconds since the epoch, so 1000
     * gives a Date one second after it. STRING elements are rejected.
     */
    public static List<Date> readDateList(JsonReader reader) throws IOException, JsonException {
        JsonToken token = reader.nextToken();
        switch (token) {
            case BEGIN_ARRAY: {
                List<Date> list = new ArrayList<Date>();
                while (reader.peekToken() != JsonToken.END_ARRAY) {
                    JsonToken element = reader.nextToken();
                    switch (element) {
                        case LONG: list.add(new Date(reader.getLongValue())); break;
                        case NULL: list.add(null); break;
                        default: throw new IllegalStateException(StringResolver.valueOf("", 5) + element);
                    }
                }
                reader.nextToken();
                return list;
            }
            case NULL: return null;
            default: throw new IllegalStateException(StringResolver.valueOf("", 3));
        }
    }
    
    /**
     * Each STRING element is matched to an enum constant by exact name. Enum.valueOf is
     * case-sensitive and throws IllegalArgumentException for an unknown name, and that exception
     * escapes because only JsonNullException is caught.
     */
    public static <T extends Enum<T>> List<T> readEnumList(JsonReader reader, Class<T> enumClass) throws IOException, JsonException {
        try {
            JsonToken token = reader.nextToken();
            switch (token) {
                case BEGIN_ARRAY: {
                    List<T> list = new ArrayList<T>();
                    while (reader.peekToken() != JsonToken.END_ARRAY) {
                        JsonToken element = reader.nextToken();
                        switch (element) {
                            case STRING: list.add(Enum.valueOf(enumClass, reader.getStringValue())); break;
                            case NULL: list.add(null); break;
                            default: throw new IllegalStateException(StringDecoder.lastIndexOf(969, "") + element);
                        }
                    }
                    reader.nextToken();
                    return list;
                }
                case NULL: return null;
                default: throw new IllegalStateException(StringDecoder.lastIndexOf(1521, ""));
            }
        } catch (JsonNullException e) {
            return null;
        }
    }
}
