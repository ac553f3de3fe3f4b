package jp.co.ixvano.carriermail;

public class CheckFailedException extends Exception {
    public CheckFailedException() { super(); }
}
