package jp.co.ixvano.carriermail;

public class ProtocolException2 extends Exception {
    public ProtocolException2() { super(); }
}
