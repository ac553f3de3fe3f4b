package jp.co.ixvano.carriermail;

public class LoggerSetupException extends RuntimeException {
    public LoggerSetupException() { super(); }
}
