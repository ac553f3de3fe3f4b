package jp.co.ixvano.carriermail;

public class Account3 extends AccountHolder {
    private String accountName;
    private android.content.Context context;
    private final Service[] services = { new Service(), new Service() };
    private final java.util.Map<Integer, Account> stores = new java.util.HashMap<Integer, Account>();
    public Account3() {  }
    public Account3(android.content.Context context, String accountName, jp.co.ixvano.carriermail.AccountStore.AccountState state) { this.context = context; this.accountName = accountName; }
    /** The session's mail store of the slot (0 the account's own, 1 the one imports go to): made on first use, kept for the session. */
    private synchronized Account slot(int slot) {
        Account store = stores.get(slot);
        if (store == null) {
            store = new Account(context, accountName + "_" + slot, this);
            stores.put(slot, store);
        }
        return store;
    }
    public jp.co.ixvano.carriermail.MailStore4 getStore(int slot) { return slot(slot); }
    public jp.co.ixvano.carriermail.Account3.Account getAccount(int slot) { return slot(slot); }
    public jp.co.ixvano.carriermail.MailStore4 getMailStore(int slot) { return slot(slot); }
    public String getAccountName() { return accountName; }
    public jp.co.ixvano.carriermail.Account3.Service getService(int a0) { return services[a0]; }
    public jp.co.ixvano.carriermail.Account3.Execute execute(int a0) { return null; }
    public static class Account extends jp.co.ixvano.carriermail.MailStore {
        private final AccountHolder session;
        public Account(android.content.Context context, String name, AccountHolder session) { super(context, name); this.session = session; }
        /** The session the store belongs to (its settings are the account's). */
        public AccountHolder getAccount() { return session; }
        /** The account the store belongs to: its session's account name. */
        public String getAccountId() { return session.getAccountName(); }
        /** The account's secret as the store keeps it: MailStore's record of the account in the store's database. */
        public Object getPassword() {
            MailSettings2 record = loadRecord(openDatabase(), getAccountId());
            return record == null ? null : record.getSecret();
        }
        public jp.co.ixvano.carriermail.Account3.Account.MailStore getMailStore() { return null; }
        public void sync() {}
        public void setFolderState(String a0, jp.co.ixvano.carriermail.ContentStore.FolderState a1) throws MailException10 {}
        public static class MailStore extends MailStore3 {
            public Object getItem(String a0) { return null; }
        }
    }
    public static class Execute {
        public void run() {}
    }
    public static class Service {
        public void stop() {}
    }
    public static enum SettingKey {
        STATE, MODE, FLAG, DEFAULT;
    }
    /** An account's own settings: the account's namespace in the app's key-value store (AccountManager3's account service). */
    public static class SettingsReader {
        private final String accountName;
        public SettingsReader() { this(null); }
        public SettingsReader(String accountName) { this.accountName = accountName; }
        public String get(Object key) { return AccountManager3.getAccountService().get(accountName, key.toString()); }
        public int getInt(Object key, int defaultValue) {
            String value = get(key);
            return value == null ? defaultValue : Integer.parseInt(value);
        }
        public void put(Object key, String value) { AccountManager3.getAccountService().put(accountName, key.toString(), value); }
        public void put(Object key, int value) { put(key, String.valueOf(value)); }
    }
}
