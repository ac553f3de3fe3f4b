package jp.co.ixvano.carriermail;

public class CheckerException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
