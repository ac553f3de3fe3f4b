package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class ImageException extends RuntimeException {
    public ImageException() {
        super();
    }
}
