package jp.co.ixvano.carriermail;

public class AccountState {
    public Object ALLOWED;
    public Object RESTRICTED;
    public Object UNSET;
    public static jp.co.ixvano.carriermail.AccountState getInstance() { return null; }
    public Object getStatus() { return null; }
    public static Object fromValue(long a0) { return null; }
    public static enum MailFolderKind {
        RESET;
    }
    public static enum Status {
        READY;
    }
}
