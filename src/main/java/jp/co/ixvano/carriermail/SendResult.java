package jp.co.ixvano.carriermail;

/**
 * What a server answered to a send: the key and the value of its result.
 */
public class SendResult {

    private final String key;

    private final String value;

    public SendResult(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
