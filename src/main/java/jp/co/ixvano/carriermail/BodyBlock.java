package jp.co.ixvano.carriermail;

public class BodyBlock implements MailCodeConstants {
    public String getKey() { return null; }
    public String getValue() { return null; }
    public int getType() { return 0; }
    public int getPriority() { return 0; }
    public String getName() { return null; }
    public String getLocation() { return null; }
    public String getPair() { return null; }
    public String getFolderKey() { return null; }
    public int getFolderKind() { return 0; }
    public String getTimestamp() { return null; }
    public int getLevel() { return 0; }
    public int getCount() { return 0; }
    public String getKind() { return null; }
    public String getLabel() { return null; }
    public String getCode() { return null; }
    public boolean isExpired() { return false; }
    public boolean isValid() { return false; }
    public static enum BodyType {
        HEADER, DETAIL, TEXT, LIST, PRIMARY_INDEX, SECONDARY_INDEX, NUMERIC, PORT, BATCH, LINK, DELETE_FOLDER, RENAME_FOLDER, FOLDER_DATE, CUE_STATUS_FOLDER, RECEIVE_FOLDER, ATTACHMENTS, ENTRY, SUMMARY;
        public int getCode() { return 0; }
        public int code() { return 0; }
        public int getValue() { return 0; }
    }
    public static class Builder {
        public jp.co.ixvano.carriermail.BodyBlock.Builder setType(Object a0) { return this; }
        public jp.co.ixvano.carriermail.BodyBlock.Builder setKey(String a0) { return this; }
        public jp.co.ixvano.carriermail.BodyBlock.Builder setData(String a0) { return this; }
        public jp.co.ixvano.carriermail.BodyBlock.Builder setLabel(String a0) { return this; }
        public jp.co.ixvano.carriermail.BodyBlock.Builder setIndex(int a0) { return this; }
        public jp.co.ixvano.carriermail.BodyBlock build() { return new jp.co.ixvano.carriermail.BodyBlock(); }
        public jp.co.ixvano.carriermail.BodyBlock.Builder setValue(String a0) { return this; }
        public jp.co.ixvano.carriermail.BodyBlock.Builder setExtra(String a0) { return this; }
    }
}
