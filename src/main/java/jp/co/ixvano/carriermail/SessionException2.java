package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class SessionException2 extends RuntimeException {
    public SessionException2() {
        super();
    }
}
