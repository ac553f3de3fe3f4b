package jp.co.ixvano.carriermail;

public class MessageFetchException extends Exception {
    public MessageFetchException() { super(); }
}
