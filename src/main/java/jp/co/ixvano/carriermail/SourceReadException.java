package jp.co.ixvano.carriermail;

/**
 * Represents an exception for reading in MessageEntry of ContentSource.
 */
public class SourceReadException extends RuntimeException {

    public SourceReadException() {
        super();
    }
}
