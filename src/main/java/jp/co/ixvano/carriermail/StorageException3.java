package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class StorageException3 extends RuntimeException {
    public StorageException3() {
        super();
    }
}
