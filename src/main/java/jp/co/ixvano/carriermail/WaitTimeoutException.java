package jp.co.ixvano.carriermail;

public class WaitTimeoutException extends RuntimeException {
}
