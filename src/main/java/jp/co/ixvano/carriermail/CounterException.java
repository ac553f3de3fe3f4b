package jp.co.ixvano.carriermail;

public class CounterException extends RuntimeException {
}
