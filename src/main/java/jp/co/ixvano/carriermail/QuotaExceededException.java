package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class QuotaExceededException extends RuntimeException {
    public QuotaExceededException() {
        super();
    }
}
