package jp.co.ixvano.carriermail;

public class AccountStore {
    private static AccountStore instance;
    public static jp.co.ixvano.carriermail.AccountStore getInstance() { if (instance == null) instance = new AccountStore(); return instance; }
    public Object leave() { return null; }
    public Object enter() { return null; }
    public jp.co.ixvano.carriermail.ContentStore getMessage(String a0) { return null; }
    public jp.co.ixvano.carriermail.MailItem getMail(String a0) { return null; }
    public void flushAccount(String a0) throws java.io.IOException {}
    public String getDatabaseName(String a0) { return null; }
    public jp.co.ixvano.carriermail.MailStore3 getStore(android.content.Context a0, String a1) { return null; }
    public jp.co.ixvano.carriermail.MailStore3 getStore(android.content.Context a0, String a1, int a2) { return null; }
    public boolean isRemoved(String a0) { return false; }
    public jp.co.ixvano.carriermail.AccountStore.Account getAccount(int a0) { return null; }
    /** The stored mail of the id, read for its headers (AddressListParser's addresses). */
    public jp.co.ixvano.carriermail.ContentStore parse(String a0) { return getMessage(a0); }
    public boolean setStateForced(String a0, jp.co.ixvano.carriermail.AccountStore.AccountState a1) { return false; }
    public boolean setState(String a0, jp.co.ixvano.carriermail.AccountStore.AccountState a1) { return false; }
    /** Keeps the account's state in its settings. */
    public void store(android.content.Context a0, String a1, jp.co.ixvano.carriermail.AccountStore.AccountState a2) { new Account3.SettingsReader(a1).put(Account3.SettingKey.STATE, a2.getValue()); }
    public void refresh(android.content.Context a0, String a1, jp.co.ixvano.carriermail.AccountStore.AccountState a2) throws java.io.IOException {}
    public android.database.Cursor queryByDate(java.util.ArrayList<java.lang.String> a0, jp.co.ixvano.carriermail.MailAccount.SortOrder a1, java.util.Date a2, java.util.Date a3, jp.co.ixvano.carriermail.AccountStore.ListType a4, String a5) { return null; }
    public android.database.Cursor query(java.util.ArrayList<java.lang.String> a0, jp.co.ixvano.carriermail.FlaggedHandle a1, jp.co.ixvano.carriermail.AccountStore.ListType a2, String a3) { return null; }
    public android.database.Cursor query(Object a0, jp.co.ixvano.carriermail.AccountStore.ListType a1) { return null; }
    public String getCarrierMail() { return null; }
    public void attachSession(android.content.Context a0, jp.co.ixvano.carriermail.Account3 a1) {}
    public void switchState(android.content.Context a0, String a1, jp.co.ixvano.carriermail.AccountStore.AccountState a2) throws java.io.IOException {}
    private jp.co.ixvano.carriermail.KeyValueStore keyValueStore;
    /** The app's key-value store of account settings (one namespace per account). */
    public synchronized jp.co.ixvano.carriermail.KeyValueStore openStore(android.content.Context a0) {
        if (keyValueStore == null) keyValueStore = new SqliteKeyValueStore(a0);
        return keyValueStore;
    }
    public java.io.File getDirectory(android.content.Context a0, Object a1) { return null; }
    public jp.co.ixvano.carriermail.AccountStore.AccountState getMode(Object a0) { return null; }
    public jp.co.ixvano.carriermail.MailStore3 openStore(android.content.Context a0, Object a1, int a2) { return null; }
    public jp.co.ixvano.carriermail.MailStore3 open(android.content.Context a0, Object a1, int a2) { return null; }
    public boolean isRegistered(boolean a0) throws jp.co.ixvano.carriermail.ApiException { return false; }
    public Object findAccount(Object a0) { return null; }
    public jp.co.ixvano.carriermail.MailStore3 openMailbox(jp.co.ixvano.carriermail.AppContext.Holder a0, Object a1, Object a2) { return null; }
    public jp.co.ixvano.carriermail.MailStore3 getMailStore(android.content.Context a0, Object a1, int a2) { return null; }
    public jp.co.ixvano.carriermail.MailAccount getMailbox(android.content.Context a0, Object a1, int a2) { return null; }
    public Object resetAccount(Object a0) { return null; }
    public jp.co.ixvano.carriermail.MailStore3 load(android.content.Context a0, Object a1, int a2) { return null; }
    public static class Account {
        public jp.co.ixvano.carriermail.HandlerRegistry getMessageStore() { return null; }
    }
    public static enum AccountState {
        ALLOWED, RESTRICTED, UNSET, NONE, ACTIVE, STANDBY, PRIMARY, STANDARD, ALTERNATE, OAUTH, DEFAULT, INTERNAL_SD, EXTERNAL_SD, NORMAL, SPECIAL, FULL, LIMITED, DISABLED, SECONDARY, TERTIARY;
        /** The state stored under the value; NONE for a value that names no state. */
        public static jp.co.ixvano.carriermail.AccountStore.AccountState fromValue(long a0) {
            AccountState[] states = values();
            return a0 >= 0 && a0 < states.length ? states[(int) a0] : NONE;
        }
        /** The value the state is stored under (read back by fromValue). */
        public int getValue() { return ordinal(); }
    }
    public static enum ListType {
        NEWEST, OLDEST, ALL, UNREAD;
    }
}
