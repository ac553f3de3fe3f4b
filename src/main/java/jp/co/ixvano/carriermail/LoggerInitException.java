package jp.co.ixvano.carriermail;

public class LoggerInitException extends RuntimeException {
}
