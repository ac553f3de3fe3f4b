package jp.co.ixvano.carriermail;

public class EncodingException2 extends RuntimeException {
}
