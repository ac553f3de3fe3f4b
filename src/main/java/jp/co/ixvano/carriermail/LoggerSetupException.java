package jp.co.ixvano.carriermail;

public class LoggerSetupException extends Exception {
    public LoggerSetupException() { super(); }
}
