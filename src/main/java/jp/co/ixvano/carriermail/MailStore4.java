package jp.co.ixvano.carriermail;

public class MailStore4 extends BaseDatabaseHelper {
    public MailStore4() { super(null, null); }
    public MailStore4(android.content.Context a0, String a1) { super(a0, a1); }
    public jp.co.ixvano.carriermail.AccountStore getAccountStore() { return null; }
    public String getAccountKey() { return null; }
    public jp.co.ixvano.carriermail.MailStore3 getMailStore() { return null; }
    public void insert(jp.co.ixvano.carriermail.Account2 a0) {}
    public jp.co.ixvano.carriermail.HandlerRegistry getHandlers() { return null; }
    public String getAccountId() { return null; }
    public jp.co.ixvano.carriermail.Account2[] getAccounts() { return null; }
    public void updateAccount(jp.co.ixvano.carriermail.Account2 a0) {}
    public jp.co.ixvano.carriermail.AccountHolder getAccount() { return null; }
    public jp.co.ixvano.carriermail.Account2 findFolder(String a0) { return null; }
    public jp.co.ixvano.carriermail.AddressTypes[] getAllFolders() { return null; }
    public jp.co.ixvano.carriermail.MailStore4.Mailbox getMailbox() { return null; }
    public void sync() {}
    public void restart() {}
    public jp.co.ixvano.carriermail.MailStore3 getDatabase() { return null; }
    public jp.co.ixvano.carriermail.Account2 getAccount(String a0) { return null; }
    public void remove(jp.co.ixvano.carriermail.Account2 a0, Object a1) throws jp.co.ixvano.carriermail.FolderException2, jp.co.ixvano.carriermail.MailException10 {}
    public Object getIdentifier() { return null; }
    public jp.co.ixvano.carriermail.Account2 findAccountByName(String a0) { return null; }
    public jp.co.ixvano.carriermail.Account2 getFolder(jp.co.ixvano.carriermail.AddressTypes.FolderRole a0) { return null; }
    public int getMailCount(String a0) { return 0; }
    public jp.co.ixvano.carriermail.HandlerRegistry getRegistry() { return null; }
    public jp.co.ixvano.carriermail.MailStore4.MoveLog getMoveLog() { return null; }
    public jp.co.ixvano.carriermail.MailStore4.DefaultFolder getDefaultFolder() { return null; }
    public jp.co.ixvano.carriermail.HandlerRegistry getHandlerRegistry() { return null; }
    public jp.co.ixvano.carriermail.Account2 findAccount(jp.co.ixvano.carriermail.Account2.FolderRole a0) { return null; }
    public void removeFolder(jp.co.ixvano.carriermail.Account2 a0) {}
    public void removeListener(Object a0) {}
    public jp.co.ixvano.carriermail.MailStore4.MessageStore getMessageStore() { return null; }
    public jp.co.ixvano.carriermail.MailStore4.Reader getReader() { return null; }
    public String getId() { return null; }
    public jp.co.ixvano.carriermail.MailStore3 getStore() { return null; }
    public jp.co.ixvano.carriermail.MessageStateWriter getMessageStateWriter() { return null; }
    /** The store's own preferences (one preferences file per store name). */
    public jp.co.ixvano.carriermail.MailStore4.Storage getStorage() { return new Storage(context.getSharedPreferences(String.valueOf(getStoreName()), android.content.Context.MODE_PRIVATE)); }
    public int getUsedSize(String a0) { return 0; }
    public Object getPassword() { return null; }
    public Object getMailboxId() { return null; }
    public void addListener(Object a0) {}
    public void commit() {}
    public Account2[] listAccounts() { return null; }
    public jp.co.ixvano.carriermail.Account2[] getAllMessages() { return null; }
    public jp.co.ixvano.carriermail.AddressTypes[] getFolders(jp.co.ixvano.carriermail.AddressTypes.FolderType a0) { return null; }
    public Object resolveOrder(jp.co.ixvano.carriermail.Account2.MailQueryOrder a0) { return null; }
    private final java.util.EnumMap<FolderKind, jp.co.ixvano.carriermail.RuleSet> ruleSets = new java.util.EnumMap<FolderKind, jp.co.ixvano.carriermail.RuleSet>(FolderKind.class);
    /** The store's rule set of the kind: the one saved last, else an empty one. */
    public synchronized jp.co.ixvano.carriermail.RuleSet getRuleSet(jp.co.ixvano.carriermail.MailStore4.FolderKind a0) {
        jp.co.ixvano.carriermail.RuleSet set = ruleSets.get(a0);
        if (set == null) { set = new jp.co.ixvano.carriermail.RuleSet(this); ruleSets.put(a0, set); }
        return set;
    }
    public synchronized void saveRuleSet(jp.co.ixvano.carriermail.RuleSet a0, jp.co.ixvano.carriermail.MailStore4.FolderKind a1) { ruleSets.put(a1, a0); }
    public jp.co.ixvano.carriermail.Account2[] getMessages(jp.co.ixvano.carriermail.Account2.MailQueryOrder a0) { return null; }
    public jp.co.ixvano.carriermail.Account2[] findFolders(jp.co.ixvano.carriermail.Account2.FolderId a0, Object a1) { return null; }
    public void addFolder(Object a0) {}
    public jp.co.ixvano.carriermail.Account2[] filterByFolder(jp.co.ixvano.carriermail.Account2.FolderId a0, Object a1) { return null; }
    public jp.co.ixvano.carriermail.Account2[] queryAccounts(Object a0) { return null; }
    public jp.co.ixvano.carriermail.Account2[] query(Object a0, Object a1) { return null; }
    public void setRuleSet(Object a0, Object a1) {}
    public Object getRules(Object a0) { return null; }
    public void saveRules(Object a0, Object a1) {}
    public Object download(jp.co.ixvano.carriermail.Account2 a0, Object a1) { return null; }
    /** Sends the mail (MailSender's) as a send with no account URL: through the carrier's cloud mail server. */
    public String sendMail(int type, Object mailData, jp.co.ixvano.carriermail.BaseDatabaseHelper.UploadPart[] uploadParts, int retryCount, String account) throws jp.co.ixvano.carriermail.MailException10 {
        return sendMailWithUrl(null, type, mailData, uploadParts, retryCount, account, false);
    }
    /**
     * Sends the mail of the type (MailType's send kind code) with its upload parts (the attachments' contents, or the ids
     * of files the server already holds) through the server at the account's URL, or the carrier's cloud mail server
     * where there is none; the server keeps the sent mail and answers its uid. The cloud server's address is a hidden
     * string (ServerConfig.getHostName), no setting names another, and the form of the send request is not in the tree,
     * so the send is refused with MailException10 naming the address (MailSender reports it as 10002).
     */
    public String sendMailWithUrl(String url, int type, Object mailData, jp.co.ixvano.carriermail.BaseDatabaseHelper.UploadPart[] uploadParts, int retryCount, String account, boolean thirdParty) throws jp.co.ixvano.carriermail.MailException10 {
        throw new jp.co.ixvano.carriermail.MailException10(url != null ? url : ServerConfig.getHostName());
    }
    public jp.co.ixvano.carriermail.Account2 findAccount(String a0) { return null; }
    public jp.co.ixvano.carriermail.Account2 getFolder(String a0) { return null; }
    public jp.co.ixvano.carriermail.Account2 getFolder(jp.co.ixvano.carriermail.Account2.FolderId a0) { return null; }
    public Object addSessionListener(jp.co.ixvano.carriermail.MailStoreEvents.SessionListener a0) { return null; }
    public Object addStateListener(jp.co.ixvano.carriermail.MailStoreEvents.StateListener a0) { return null; }
    public Object removeSessionListener(jp.co.ixvano.carriermail.MailStoreEvents.SessionListener a0) { return null; }
    public Object removeStateListener(jp.co.ixvano.carriermail.MailStoreEvents.StateListener a0) { return null; }
    public static class DefaultFolder {
        public String getKey() { return null; }
    }
    public static enum FolderKind {
        INBOX, OUTBOX, PRIMARY, SECONDARY, ALLOWED, BLOCKED;
    }
    public static class Mailbox {
        public jp.co.ixvano.carriermail.ContentStore openContent(String a0) { return null; }
        public jp.co.ixvano.carriermail.ContentStore getMessage(String a0) { return null; }
    }
    /** The account's message rows: the handler registry's queries, and a message opened by its id. */
    public static abstract class MessageStore implements jp.co.ixvano.carriermail.HandlerRegistry {
        public abstract jp.co.ixvano.carriermail.ContentStore open(String a0);
    }
    public static class MoveLog {
        public Object record(String a0, String a1, String a2, String a3, Object a4) { return null; }
    }
    public static class Reader {
        public jp.co.ixvano.carriermail.MessageHandle read(String a0) { return null; }
    }
    public static class Storage {
        private final Preferences preferences;
        public Storage(android.content.SharedPreferences prefs) { this.preferences = new Preferences(prefs); }
        public jp.co.ixvano.carriermail.MailStore4.Storage.Preferences getPreferences() { return preferences; }
        /** Values kept under their key's name. */
        public static class Preferences {
            private final android.content.SharedPreferences prefs;
            public Preferences(android.content.SharedPreferences prefs) { this.prefs = prefs; }
            public long getLong(Object key, long defaultValue) { return prefs.getLong(String.valueOf(key), defaultValue); }
            public void putLong(Object key, long value) { prefs.edit().putLong(String.valueOf(key), value).commit(); }
        }
    }
    public static class StoreEntry {
        public static class Builder {
            public jp.co.ixvano.carriermail.MailStore4.StoreEntry.Builder.WithName withName(String a0) { return null; }
            public static class WithName {
                public jp.co.ixvano.carriermail.MailStore4.StoreEntry.Builder.WithName.WithPath withPath(String a0) { return null; }
                public static class WithPath {
                    public Object withTimestamp(long a0) { return null; }
                }
            }
        }
    }
}
