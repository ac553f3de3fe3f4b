package jp.co.ixvano.carriermail;

public class SafeCallException extends RuntimeException {
    public SafeCallException() { super(); }
}
