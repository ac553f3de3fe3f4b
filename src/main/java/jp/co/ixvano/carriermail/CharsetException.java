package jp.co.ixvano.carriermail;

public class CharsetException extends RuntimeException {
}
