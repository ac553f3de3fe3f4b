package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class HeaderException extends RuntimeException {
    public HeaderException() {
        super();
    }
}
