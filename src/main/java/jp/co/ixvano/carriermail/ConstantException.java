package jp.co.ixvano.carriermail;

public class ConstantException extends RuntimeException {
}
