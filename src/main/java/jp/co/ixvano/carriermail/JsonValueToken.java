package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.JsonReader.JsonToken;

/** One token of a flat token list, as {@link JsonTokenSerializer} writes it. */
public class JsonValueToken {
    private final JsonToken type;
    private final Object value;

    public JsonValueToken(JsonToken type, Object value) {
        this.type = type;
        this.value = value;
    }

    public JsonToken getType() {
        return type;
    }

    public boolean getBooleanValue() {
        return (Boolean) value;
    }

    public long getLongValue() {
        return ((Number) value).longValue();
    }

    public double getDoubleValue() {
        return ((Number) value).doubleValue();
    }

    public String getStringValue() {
        return (String) value;
    }
}
