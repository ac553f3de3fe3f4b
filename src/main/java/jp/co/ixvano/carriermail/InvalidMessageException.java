package jp.co.ixvano.carriermail;

public class InvalidMessageException extends Exception {
    public InvalidMessageException() { super(); }
    public InvalidMessageException(String a0) { super(); }
}
