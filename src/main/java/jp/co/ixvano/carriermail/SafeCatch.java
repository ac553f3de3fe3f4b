package jp.co.ixvano.carriermail;

public class SafeCatch extends RuntimeException {
    public SafeCatch() { super(); }
}
