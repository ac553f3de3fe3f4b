package jp.co.ixvano.carriermail;

public class ValueException extends RuntimeException {

}
