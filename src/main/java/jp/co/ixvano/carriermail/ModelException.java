package jp.co.ixvano.carriermail;

public class ModelException extends RuntimeException {
}
