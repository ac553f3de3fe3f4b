package jp.co.ixvano.carriermail;

public class MailDbRuntimeException extends RuntimeException {
    public MailDbRuntimeException() { super(); }
}
