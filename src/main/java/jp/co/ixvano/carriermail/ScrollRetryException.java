package jp.co.ixvano.carriermail;

public class ScrollRetryException extends RuntimeException {
}
