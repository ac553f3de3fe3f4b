package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class ContactException extends RuntimeException {
    public ContactException() {
        super();
    }
}
