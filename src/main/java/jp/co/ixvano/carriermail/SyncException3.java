package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class SyncException3 extends RuntimeException {
    public SyncException3() {
        super();
    }
}
