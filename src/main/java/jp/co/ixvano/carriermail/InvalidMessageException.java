package jp.co.ixvano.carriermail;

public class InvalidMessageException extends RuntimeException {
    public InvalidMessageException() { super(); }
    public InvalidMessageException(String message) { super(message); }
}
