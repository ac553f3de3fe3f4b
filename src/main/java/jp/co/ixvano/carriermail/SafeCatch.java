package jp.co.ixvano.carriermail;

public class SafeCatch extends Exception {
    public SafeCatch() { super(); }
}
