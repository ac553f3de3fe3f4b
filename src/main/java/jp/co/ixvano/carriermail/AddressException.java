package jp.co.ixvano.carriermail;

public class AddressException extends RuntimeException {
    public AddressException() { super(); }
    public int getErrorCode() { return 0; }
}
