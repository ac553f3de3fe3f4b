package jp.co.ixvano.carriermail;

public class DeniedException extends Exception {
    public DeniedException() { super(); }
}
