package jp.co.ixvano.carriermail;

public class StopRuntimeException extends RuntimeException {
}
