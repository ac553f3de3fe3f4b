package jp.co.ixvano.carriermail;

public class MailAccount2 {
    public jp.co.ixvano.carriermail.AccountStore getStore() { return null; }
    public String getAccountId() { return null; }
    public jp.co.ixvano.carriermail.Account2 getFolder(String a0) { return null; }
    public int getPendingCount(String a0) throws MailException10 { return 0; }
    public jp.co.ixvano.carriermail.MailAccount2.Messages getMessages() { return null; }
    public Object getId() { return null; }
    public String getTypeKey(jp.co.ixvano.carriermail.Account2.MailQueryOrder a0) { return null; }
    public jp.co.ixvano.carriermail.Account2[] getFolders(jp.co.ixvano.carriermail.MailAccount.FolderId a0, Object a1) { return null; }
    public static class Attachment {
        public static class Builder {
            public jp.co.ixvano.carriermail.MailAccount2.Attachment.Builder setName(String a0) { return this; }
            public jp.co.ixvano.carriermail.MailAccount2.Attachment.Builder setStream(java.io.InputStream a0) { return this; }
            public jp.co.ixvano.carriermail.MailAccount2.Attachment.Builder setKey(String a0) { return this; }
            public jp.co.ixvano.carriermail.MailAccount2.Attachment.Builder setContentType(String a0) { return this; }
            public jp.co.ixvano.carriermail.MailAccount2.Attachment.Builder setSourceUrl(String a0) { return this; }
            public jp.co.ixvano.carriermail.MailAccount2.Attachment build() { return new jp.co.ixvano.carriermail.MailAccount2.Attachment(); }
        }
    }
    public static class Messages {
        public jp.co.ixvano.carriermail.ContentStore getMessage(String a0) throws MailException10 { return null; }
    }
}
