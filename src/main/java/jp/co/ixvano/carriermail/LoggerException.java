package jp.co.ixvano.carriermail;

public class LoggerException extends RuntimeException {
}
