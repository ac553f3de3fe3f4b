package jp.co.ixvano.carriermail;

public class MailAccount {
    public String getText(String a0) { return null; }
    public int resolveStatus(String a0) { return 0; }
    public Object setItems(java.util.List a0) { return null; }
    public jp.co.ixvano.carriermail.ContentStore getMailbox(String a0) { return null; }
    public String getId() { return null; }
    public jp.co.ixvano.carriermail.MailAccount.FolderId getFolderId() { return null; }
    public jp.co.ixvano.carriermail.MailAccount lookupEntry(String a0) { return null; }
    public static enum FolderId {
        INBOX, OUTBOX, UNSENT, RECEIVED, SENT, TRASH, FIRST, FIFTH, PRIMARY, ALL, SECONDARY, TERTIARY, UNKNOWN, ROOT, UNSPECIFIED, SECOND, THIRD, FOURTH, SIXTH, DEFAULT, ALTERNATE, PRIMARY_ALT, SECONDARY_ALT;
    }
    public static enum SortOrder {
        ASCENDING, DESCENDING;
    }
}
