package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class DecodeException2 extends RuntimeException {
    public DecodeException2() {
        super();
    }
}
