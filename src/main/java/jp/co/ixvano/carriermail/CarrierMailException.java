package jp.co.ixvano.carriermail;

public class CarrierMailException extends RuntimeException {
    public CarrierMailException() {
        super();
    }

    public CarrierMailException(String message) {
        super(message);
    }
}
