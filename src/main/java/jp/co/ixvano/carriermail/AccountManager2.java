package jp.co.ixvano.carriermail;

public class AccountManager2 {
    private static AccountManager2 instance;
    public static jp.co.ixvano.carriermail.AccountManager2 getInstance() { if (instance == null) instance = new AccountManager2(); return instance; }
    /** Whether the app has made its account manager (AccountManager3, as CarrierMailApplication.onCreate does). */
    public boolean isInitialized() { return AccountManager3.getContext() != null; }
    public int getServiceMode() { return 0; }
    public String getTerminalId() { return null; }
    public boolean update(jp.co.ixvano.carriermail.MailFolderType.MailFolderKind a0) { return false; }
    public Object getFolderKind() { return null; }
    public String getAccountName() { return null; }
    public boolean isLoggedIn() { return false; }
    public boolean isReady() { return false; }
    /** The mailbox type that CarrierMailManager.applyLicenseSetting stored (ChannelManager keeps it); DEFAULT until then. */
    public Object getMailboxType() { return ChannelManager.getInstance().getMailboxType(); }
    public boolean isPendingLogin() { return false; }
    public boolean isSecure() { return false; }
    public void setFlag(jp.co.ixvano.carriermail.AccountManager2.Flag a0, boolean a1) {}
    public boolean isActivated() { return false; }
    public boolean isPrepared() { return false; }
    public void prepare() {}
    public void clearPendingMail(jp.co.ixvano.carriermail.MailFolderType.Kind a0) {}
    public static enum Flag {
        DISCONNECTED;
    }
}
