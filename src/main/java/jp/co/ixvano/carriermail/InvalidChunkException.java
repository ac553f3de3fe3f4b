package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class InvalidChunkException extends RuntimeException {
    // Intentionally left blank.
}
