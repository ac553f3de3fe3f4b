package jp.co.ixvano.carriermail;

public class PagerAdapterException extends RuntimeException {
}
