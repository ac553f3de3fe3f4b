package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class ValidationException2 extends RuntimeException {
    public ValidationException2() {
        super();
    }
}
