package jp.co.ixvano.carriermail;

public class MappingException extends RuntimeException {
}
