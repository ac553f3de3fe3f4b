package jp.co.ixvano.carriermail;

public class InvalidAddressException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
