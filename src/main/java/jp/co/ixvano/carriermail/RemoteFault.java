package jp.co.ixvano.carriermail;

public class RemoteFault extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
