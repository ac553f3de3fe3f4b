package jp.co.ixvano.carriermail;

public class DeniedException extends RuntimeException {
    public DeniedException() { super(); }
}
