package jp.co.ixvano.carriermail;

public class AddressTypes {
    public String getName() { return null; }
    public String getId() { return null; }
    public Object getRole() { return null; }
    public int count(int a0) { return 0; }
    public Object getFolderType() { return null; }
    public String getStoredId() { return null; }
    public String getSender() { return null; }
    public String getOtherSender() { return null; }
    public static class Builder {
        public Builder() {  }
        public Builder(jp.co.ixvano.carriermail.MailStore4 a0, jp.co.ixvano.carriermail.AddressTypes.FolderRole a1) {  }
        public jp.co.ixvano.carriermail.AddressTypes.Builder setName(String a0) { return this; }
        public jp.co.ixvano.carriermail.AddressTypes build() { return new jp.co.ixvano.carriermail.AddressTypes(); }
    }
    public static enum FolderRole {
        GENERAL, SPECIAL_ALT, SPECIAL, GENERAL_SUB, GENERAL_ALT, DEFAULT;
    }
    public static enum FolderType {
        GENERAL, SPECIAL, ALLOWED;
    }
}
