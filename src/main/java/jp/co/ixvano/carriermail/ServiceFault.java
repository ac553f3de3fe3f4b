package jp.co.ixvano.carriermail;

public class ServiceFault extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
