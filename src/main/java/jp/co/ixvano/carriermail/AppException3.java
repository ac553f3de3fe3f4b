package jp.co.ixvano.carriermail;

public class AppException3 extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
