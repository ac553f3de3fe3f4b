package jp.co.ixvano.carriermail;

public class MailboxFactory {
    public static MailboxFactory getInstance() { return null; }
}
