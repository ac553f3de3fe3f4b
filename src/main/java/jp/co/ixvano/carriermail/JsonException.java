package jp.co.ixvano.carriermail;

/** Thrown when JSON text or a token list is not well formed. */
public class JsonException extends Exception {
    private static final long serialVersionUID = 1L;

    public JsonException(String message) {
        super(message);
    }
}
