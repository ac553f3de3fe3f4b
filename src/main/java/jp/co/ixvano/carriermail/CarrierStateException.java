package jp.co.ixvano.carriermail;

public class CarrierStateException extends RuntimeException {
}
