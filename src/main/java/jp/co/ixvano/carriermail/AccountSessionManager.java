package jp.co.ixvano.carriermail;

public class AccountSessionManager {
    public static jp.co.ixvano.carriermail.AccountSessionManager getInstance() { return null; }
    public boolean isSwitching() { return false; }
    public jp.co.ixvano.carriermail.AccountHolder currentSession() { return null; }
    public void switchAccount(android.content.Context a0, jp.co.ixvano.carriermail.AccountHolder a1, jp.co.ixvano.carriermail.AccountStore.LoginMode a2) {}
}
