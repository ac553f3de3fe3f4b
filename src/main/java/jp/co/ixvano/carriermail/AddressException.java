package jp.co.ixvano.carriermail;

public class AddressException extends Exception {
    public AddressException() { super(); }
    public int getErrorCode() { return 0; }
}
