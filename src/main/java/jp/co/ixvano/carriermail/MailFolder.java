package jp.co.ixvano.carriermail;

public class MailFolder extends MessageItem {
    private String nameValue;
    private Object kindValue;
    private jp.co.ixvano.carriermail.MailFlag[] flagsValue;
    public jp.co.ixvano.carriermail.MailFlag[] getFlags() { return flagsValue; }
    public void setFlags(jp.co.ixvano.carriermail.MailFlag[] a0) { this.flagsValue = a0; }
    public String getRecipients() { return null; }
    public String getId() { return null; }
    public boolean isSelectable() { return false; }
    public String getAccountId() { return null; }
    public Object getAttributes() { return null; }
    public Object getType() { return null; }
    public String getName() { return nameValue; }
    public String getPath() { return null; }
    public Object getKind() { return kindValue; }
    public Object setName(String a0) { this.nameValue = a0; return null; }
    public Integer getFolderType() { return 0; }
    public CharSequence getText() { return null; }
    public Object getMessageId() { return null; }
    public Object getContent() { return null; }
    public Object getAttachments(int a0) { return null; }
    public String getAccountKey() { return null; }
    public Object setFlag(boolean a0) { return null; }
    public String getMailUid() { return null; }
    public jp.co.ixvano.carriermail.MailFolder.MailQueryOrder getOrder() { return null; }
    public String getAddress() { return null; }
    public jp.co.ixvano.carriermail.MailFolder.FolderId getRole() { return null; }
    public Object setKind(Object a0) { this.kindValue = a0; return null; }
    public static class Builder {
        public Builder() {  }
        public Builder(Object a0, Object a1, Object a2, int a3) {  }
        public jp.co.ixvano.carriermail.MailFolder.Builder setMessageId(String a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setSubject(String a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setSender(String a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setRecipients(String a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setUnseen(boolean a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setCreatedDate(java.util.Date a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setModifiedDate(java.util.Date a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setReceivedDate(java.util.Date a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder build() { return new jp.co.ixvano.carriermail.MailFolder(); }
        public jp.co.ixvano.carriermail.MailFolder.Builder setUid(String a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setFolder(String a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setUnread(boolean a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setSentDate(java.util.Date a0) { return this; }
        public jp.co.ixvano.carriermail.MailFolder.Builder setFlags(jp.co.ixvano.carriermail.MailFlag[] a0) { return this; }
    }
    public static enum FolderId {
        INBOX, DRAFTS, SENT, TRASH, OUTBOX, ARCHIVE;
    }
    public static enum Kind {
        TEMPLATE;
    }
    public static enum MailKey {
        ALL;
    }
    public static enum MailQueryOrder {
        PRIMARY, SECONDARY;
    }
    public static class Role {
        public Object name() { return null; }
    }
}
