package jp.co.ixvano.carriermail;

public class ParcelFault extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
