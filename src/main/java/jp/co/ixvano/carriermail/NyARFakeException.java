package jp.co.ixvano.carriermail;

public class NyARFakeException extends RuntimeException {
}
