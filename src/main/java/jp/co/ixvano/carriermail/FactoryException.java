package jp.co.ixvano.carriermail;

public class FactoryException extends Exception {
    public FactoryException() { super(); }
}
