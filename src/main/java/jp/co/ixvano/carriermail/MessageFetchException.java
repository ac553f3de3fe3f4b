package jp.co.ixvano.carriermail;

public class MessageFetchException extends RuntimeException {
    public MessageFetchException() { super(); }
}
