package jp.co.ixvano.carriermail;

public class Account2 extends MailAccount {
    private int messageTypeValue;
    private String addressValue;
    private int sortKeyValue;
    public String getId() { return null; }
    public Object getHost() { return null; }
    public jp.co.ixvano.carriermail.MailOptions.MailKey getProtocol() { return null; }
    public Object getTransport() { return null; }
    public Object getTimestamp() { return null; }
    public String getUser() { return null; }
    public Object getPassword() { return null; }
    public Object getPort() { return null; }
    public Object getTimeoutSecs() { return null; }
    public Object getMode() { return null; }
    public Object getRetries() { return null; }
    public int getTotalCount(int a0) { return 0; }
    public int getUnreadCount(int a0) { return 0; }
    public jp.co.ixvano.carriermail.Account2.MailQueryOrder getFolderType() { return null; }
    public jp.co.ixvano.carriermail.MailAccount.FolderId getFolderRole() { return null; }
    public int getCount(int a0) throws MailException10 { return 0; }
    public int count(jp.co.ixvano.carriermail.MailFlag a0, boolean a1, int a2) throws MailException10 { return 0; }
    public android.database.Cursor query(String a0, String a1) throws MailException10 { return null; }
    public android.database.Cursor queryCursor(jp.co.ixvano.carriermail.FlaggedHandle a0) { return null; }
    public android.database.Cursor queryCursorWithLimit(jp.co.ixvano.carriermail.FlaggedHandle a0, String a1) { return null; }
    public String getName() { return null; }
    public jp.co.ixvano.carriermail.Account2.MailKey getKey() { return null; }
    public int getMessageType() { return messageTypeValue; }
    public String getAddress() { return addressValue; }
    public jp.co.ixvano.carriermail.Account2.MailQueryOrder getQueryOrder() { return null; }
    public int getSortKey() { return sortKeyValue; }
    public String getAccountId() { return null; }
    public void setMessageType(int a0) { this.messageTypeValue = a0; }
    public void setAddress(String a0) { this.addressValue = a0; }
    public void setSortKey(int a0) { this.sortKeyValue = a0; }
    public void setKind(jp.co.ixvano.carriermail.Account2.MailKind a0, int a1) {}
    public java.util.List<java.lang.String> getMailIds(int a0, int a1) { return null; }
    public String getFilterId() { return null; }
    public jp.co.ixvano.carriermail.Account2.MailQueryOrder getOrder() { return null; }
    public String getCarrierMail() { return null; }
    public Object getFolder() { return null; }
    public boolean apply(String a0, boolean a1, jp.co.ixvano.carriermail.LabeledHolder a2, jp.co.ixvano.carriermail.CodedHolder a3) { return false; }
    public jp.co.ixvano.carriermail.ContentStore getContentByAddress(String a0) { return null; }
    public String getDisplayName() { return null; }
    public jp.co.ixvano.carriermail.MailStore4 getStore() { return null; }
    public Object addAddress(String a0) { return null; }
    public String getKeyId() { return null; }
    public Object send(java.util.List<java.lang.String> a0, jp.co.ixvano.carriermail.Account2.SendListener a1, java.util.List<jp.co.ixvano.carriermail.LabeledHolder> a2, java.util.List<jp.co.ixvano.carriermail.CodedHolder> a3) { return null; }
    public static class AccountBuilder {
        public AccountBuilder() {  }
        public AccountBuilder(jp.co.ixvano.carriermail.MailStore4 a0, jp.co.ixvano.carriermail.Account2.FolderId a1) {  }
        public AccountBuilder(jp.co.ixvano.carriermail.MailStore4 a0) {  }
        public jp.co.ixvano.carriermail.Account2.AccountBuilder setAddress(String a0) { return this; }
        public jp.co.ixvano.carriermail.Account2 build() { return new jp.co.ixvano.carriermail.Account2(); }
    }
    public static class Builder {
        public Builder() {  }
        public Builder(jp.co.ixvano.carriermail.MailStore4 a0, jp.co.ixvano.carriermail.Account2.FolderRole a1) {  }
        public jp.co.ixvano.carriermail.Account2.Builder withName(String a0) { return this; }
        public jp.co.ixvano.carriermail.Account2.Builder withCount(int a0) { return this; }
        public jp.co.ixvano.carriermail.Account2 build() { return new jp.co.ixvano.carriermail.Account2(); }
    }
    public static class FolderBuilder {
        public FolderBuilder() {  }
        public FolderBuilder(jp.co.ixvano.carriermail.MailStore4 a0, jp.co.ixvano.carriermail.Account2.FolderId a1) {  }
        public jp.co.ixvano.carriermail.Account2.FolderBuilder.SetAddress setAddress(String a0) { return new SetAddress(); }
        public jp.co.ixvano.carriermail.Account2 build() { return new jp.co.ixvano.carriermail.Account2(); }
        public static class SetAddress {
            public SetAddress setLabel(String a0) { return this; }
            public SetAddress setSequence(int a0) { return this; }
        }
    }
    public static enum FolderRole {
        PRIMARY, SECONDARY;
    }
    public static enum FolderType {
        PRIMARY, SECONDARY;
    }
    public static enum MailKey {
        OUTGOING, ALL, REMOVABLE;
    }
    public static enum MailKind {
        NORMAL, SPECIAL;
    }
    public static enum MailQueryOrder {
        ASCENDING, DESCENDING, BY_FOLDER, RECEIVED, SENT, DEFAULT, ASC, DESC, NEWEST, ANY, PRIMARY, SECONDARY;
    }
    public static interface SendListener {
    }
}
