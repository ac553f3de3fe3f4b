package jp.co.ixvano.carriermail;

public class RetryException2 extends RuntimeException {
}
