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
    /** Sets the account's state even where setState would not; true once it is kept. */
    public boolean setStateForced(String accountName, jp.co.ixvano.carriermail.AccountStore.AccountState state) { return setState(accountName, state); }
    /** Keeps the account's state in its settings; true once it is kept (AccountManager3 tells its listeners then). */
    public boolean setState(String accountName, jp.co.ixvano.carriermail.AccountStore.AccountState state) {
        store(AccountManager3.getContext(), accountName, state);
        return true;
    }
    /** Keeps the account's state in its settings. */
    public void store(android.content.Context a0, String a1, jp.co.ixvano.carriermail.AccountStore.AccountState a2) { new Account3.SettingsReader(a1).put(Account3.SettingKey.STATE, a2.getValue()); }
    /** Puts back the state an account had before AccountManager3's refresh cleared its settings (none: it stays cleared). */
    public void refresh(android.content.Context context, String accountName, jp.co.ixvano.carriermail.AccountStore.AccountState state) throws java.io.IOException {
        if (state != null) store(context, accountName, state);
    }
    public android.database.Cursor queryByDate(java.util.ArrayList<java.lang.String> a0, jp.co.ixvano.carriermail.MailAccount.SortOrder a1, java.util.Date a2, java.util.Date a3, jp.co.ixvano.carriermail.AccountStore.ListType a4, String a5) { return null; }
    public android.database.Cursor query(java.util.ArrayList<java.lang.String> a0, jp.co.ixvano.carriermail.FlaggedHandle a1, jp.co.ixvano.carriermail.AccountStore.ListType a2, String a3) { return null; }
    public android.database.Cursor query(Object a0, jp.co.ixvano.carriermail.AccountStore.ListType a1) { return null; }
    public String getCarrierMail() { return null; }
    public void attachSession(android.content.Context a0, jp.co.ixvano.carriermail.Account3 a1) {}
    /** Keeps the mode the account is switched to (AccountManager3.switchAccount), which getMode reads back. */
    public void switchState(android.content.Context context, String accountName, jp.co.ixvano.carriermail.AccountStore.AccountState mode) throws java.io.IOException {
        new Account3.SettingsReader(accountName).put(AccountHolder.SettingKey.LOGIN_MODE, mode.getValue());
    }
    private jp.co.ixvano.carriermail.KeyValueStore keyValueStore;
    /** The app's key-value store of account settings (one namespace per account). */
    public synchronized jp.co.ixvano.carriermail.KeyValueStore openStore(android.content.Context a0) {
        if (keyValueStore == null) keyValueStore = new SqliteKeyValueStore(a0);
        return keyValueStore;
    }
    public java.io.File getDirectory(android.content.Context a0, Object a1) { return null; }
    /** The mode the account was last switched to; DEFAULT until it is switched (as ConnectionMonitor reads it). */
    public jp.co.ixvano.carriermail.AccountStore.AccountState getMode(Object accountName) {
        return AccountState.fromValue(new Account3.SettingsReader(String.valueOf(accountName))
                .getInt(AccountHolder.SettingKey.LOGIN_MODE, AccountState.DEFAULT.getValue()));
    }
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
