package jp.co.ixvano.carriermail;

public class MailFailureException extends Exception {
    public MailFailureException() { super(); }
}
