package jp.co.ixvano.carriermail;

public class MailFailureException extends RuntimeException {
    public MailFailureException() { super(); }
}
