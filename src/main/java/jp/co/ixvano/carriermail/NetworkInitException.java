package jp.co.ixvano.carriermail;

public class NetworkInitException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
