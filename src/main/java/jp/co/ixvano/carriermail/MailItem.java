package jp.co.ixvano.carriermail;

public class MailItem {
    public jp.co.ixvano.carriermail.Attachment2 ac() { return null; }
    public Object aa(String a0) { return null; }
    public String getMailId() { return null; }
    public jp.co.ixvano.carriermail.Account2 getFolder() { return null; }
    public int getSlot() { return 0; }
    public Address[] getTo() { return null; }
    public Address[] getCc() { return null; }
    public Address[] getBcc() { return null; }
    public Address[] getReplyTo() { return null; }
    public String getDraftText() { return null; }
    public jp.co.ixvano.carriermail.AddressTypes getAccount() { return null; }
    public void load() {}
    public int getPartCount() { return 0; }
    public void writeTo(java.io.BufferedOutputStream a0) {}
    public void release() {}
    public String getId() { return null; }
    public boolean hasFlag(jp.co.ixvano.carriermail.MailFlag a0) { return false; }
    public void setFlag(jp.co.ixvano.carriermail.MailFlag a0, boolean a1) throws MailException10 {}
    public static enum Field {
        TO, CC, BCC;
    }
    public static enum Folder {
        INBOX, SENT, DRAFTS;
    }
}
