package jp.co.ixvano.carriermail;

public class CheckFailedException extends RuntimeException {
    public CheckFailedException() { super(); }
}
