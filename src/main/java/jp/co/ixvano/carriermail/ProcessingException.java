package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class ProcessingException extends RuntimeException {
    // Intentionally left blank.
}
