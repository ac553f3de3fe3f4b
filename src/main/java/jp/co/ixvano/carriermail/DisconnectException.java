package jp.co.ixvano.carriermail;

/** Thrown when the caller of a bound-service request has gone away before the answer came. */
public class DisconnectException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
