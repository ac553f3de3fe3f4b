package jp.co.ixvano.carriermail;

public class AccountHolder {
    public jp.co.ixvano.carriermail.Account3.SettingsReader getSettings() { return new Account3.SettingsReader(getAccountName()); }
    public Object getRecordSource() { return null; }
    public jp.co.ixvano.carriermail.MailStore4 getStore(int a0) { return null; }
    public String getAccountName() { return null; }
    public jp.co.ixvano.carriermail.MailStore4 getAccount(int a0) { return null; }
    /** The account's id: its name, under which AccountManager3 keeps its settings. */
    public Object getId() { return getAccountName(); }
    public String getAccountKey() { return null; }
    public static enum SettingKey {
        LOGIN_MODE, AUTH_STATE, STORAGE_MODE;
    }
}
