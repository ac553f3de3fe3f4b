package jp.co.ixvano.carriermail;

public class AccountState {
    public Object ALLOWED;
    public Object RESTRICTED;
    public Object UNSET;
    private static AccountState instance;
    public static jp.co.ixvano.carriermail.AccountState getInstance() { if (instance == null) instance = new AccountState(); return instance; }
    /** READY while an account's session is open (AccountManager3's current session), else null. */
    public jp.co.ixvano.carriermail.AccountState.Status getStatus() {
        AccountManager3 manager = AccountManager2.getInstance().isInitialized() ? AccountManager3.requireInstance() : null;
        return manager != null && manager.currentSession() != null ? Status.READY : null;
    }
    public static Object fromValue(long a0) { return null; }
    public static enum MailFolderKind {
        RESET;
    }
    public static enum Status {
        READY;
    }
}
