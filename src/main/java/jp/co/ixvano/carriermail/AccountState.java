package jp.co.ixvano.carriermail;

public class AccountState {
    public Object ALLOWED;
    public Object RESTRICTED;
    public Object UNSET;
    private static AccountState instance;
    public static jp.co.ixvano.carriermail.AccountState getInstance() { if (instance == null) instance = new AccountState(); return instance; }
    public Object getStatus() { return null; }
    public static Object fromValue(long a0) { return null; }
    public static enum MailFolderKind {
        RESET;
    }
    public static enum Status {
        READY;
    }
}
