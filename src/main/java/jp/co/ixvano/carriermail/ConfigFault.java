package jp.co.ixvano.carriermail;

public class ConfigFault extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
