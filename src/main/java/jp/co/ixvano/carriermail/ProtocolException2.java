package jp.co.ixvano.carriermail;

public class ProtocolException2 extends RuntimeException {
    public ProtocolException2() { super(); }
}
