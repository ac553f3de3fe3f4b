package jp.co.ixvano.carriermail;

public class SkipRuntimeException extends RuntimeException {
}
