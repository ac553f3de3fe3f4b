package jp.co.ixvano.carriermail;

public class BlockException extends RuntimeException {
}
