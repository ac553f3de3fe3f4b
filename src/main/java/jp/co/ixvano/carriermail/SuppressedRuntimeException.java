package jp.co.ixvano.carriermail;

public class SuppressedRuntimeException extends RuntimeException {
}
