package jp.co.ixvano.carriermail;

public class BodyBlock {
    public Object getKey() { return null; }
    public String getValue() { return null; }
    public int getType() { return 0; }
    public int getPriority() { return 0; }
    public String getName() { return null; }
    public String getLocation() { return null; }
    public String getPair() { return null; }
    public String getFolderKey() { return null; }
    public int getFolderKind() { return 0; }
    public String getTimestamp() { return null; }
    public Object getLevel() { return null; }
    public int getCount() { return 0; }
    public String getKind() { return null; }
    public String getLabel() { return null; }
    public static enum BodyType {
        HEADER, DETAIL, TEXT, LIST, PRIMARY_INDEX, SECONDARY_INDEX, NUMERIC, PORT, BATCH, LINK, DELETE_FOLDER, RENAME_FOLDER, FOLDER_DATE, CUE_STATUS_FOLDER, RECEIVE_FOLDER, ATTACHMENTS, ENTRY, SUMMARY;
        public int getCode() { return 0; }
        public int code() { return 0; }
        public Object getValue() { return null; }
    }
    public static class Builder {
        public Object setType(Object a0) { return null; }
    }
}
