package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.JsonReader.JsonToken;

/** The JSON type of a value held in a {@link JsonArray}. */
public enum ValueType {
    NULL, STRING, BOOLEAN, LONG, DOUBLE, ARRAY, OBJECT;

    public static ValueType fromToken(JsonToken token) {
        switch (token) {
            case STRING: return STRING;
            case BOOLEAN: return BOOLEAN;
            case LONG:
            case INTEGER: return LONG;
            case DOUBLE: return DOUBLE;
            case BEGIN_ARRAY: return ARRAY;
            case BEGIN_OBJECT: return OBJECT;
            case NULL: return NULL;
            default: throw new IllegalArgumentException(String.valueOf(token));
        }
    }

    public static JsonToken toToken(ValueType type) {
        switch (type) {
            case STRING: return JsonToken.STRING;
            case BOOLEAN: return JsonToken.BOOLEAN;
            case LONG: return JsonToken.INTEGER;
            case DOUBLE: return JsonToken.DOUBLE;
            case ARRAY: return JsonToken.BEGIN_ARRAY;
            case OBJECT: return JsonToken.BEGIN_OBJECT;
            default: return JsonToken.NULL;
        }
    }

    public static ValueType of(Object value) {
        if (value == null) return NULL;
        if (value instanceof String) return STRING;
        if (value instanceof Boolean) return BOOLEAN;
        if (value instanceof Double || value instanceof Float) return DOUBLE;
        if (value instanceof Number) return LONG;
        if (value instanceof JsonArray) return ARRAY;
        if (value instanceof JsonObject) return OBJECT;
        throw new IllegalArgumentException(value.getClass().getName());
    }
}
