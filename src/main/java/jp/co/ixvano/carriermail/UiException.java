package jp.co.ixvano.carriermail;

public class UiException extends RuntimeException {
}
