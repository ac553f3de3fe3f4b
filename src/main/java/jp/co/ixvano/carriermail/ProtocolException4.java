package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class ProtocolException4 extends RuntimeException {
    public ProtocolException4() {
        super();
    }
}
