package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class ConnectionException2 extends RuntimeException {
    public ConnectionException2() {
        super();
    }
}
