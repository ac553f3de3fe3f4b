package jp.co.ixvano.carriermail;

public class CarrierMailException extends RuntimeException {
}
