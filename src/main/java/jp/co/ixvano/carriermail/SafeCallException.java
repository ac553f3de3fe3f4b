package jp.co.ixvano.carriermail;

public class SafeCallException extends Exception {
    public SafeCallException() { super(); }
}
