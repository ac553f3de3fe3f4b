package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class ResourceException3 extends RuntimeException {
    public ResourceException3() {
        super();
    }
}
