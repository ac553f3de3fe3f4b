package jp.co.ixvano.carriermail;

public class AccountManager {
    public static jp.co.ixvano.carriermail.AccountManager requireInstance() { return null; }
    public jp.co.ixvano.carriermail.MailSession currentSession() { return null; }
}
