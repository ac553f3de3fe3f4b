package jp.co.ixvano.carriermail;

public class FactoryException extends RuntimeException {
    public FactoryException() { super(); }
}
