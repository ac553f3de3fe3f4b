package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class ParseFailureException2 extends RuntimeException {
    public ParseFailureException2() {
        super();
    }
}
