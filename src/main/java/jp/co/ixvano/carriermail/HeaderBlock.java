package jp.co.ixvano.carriermail;

public class HeaderBlock {
    public boolean getType() { return false; }
    public int getLevel() { return 0; }
    public String getTitle() { return null; }
    public jp.co.ixvano.carriermail.HeaderBlock.Attributes getAttributes() { return null; }
    public String getMailId() { return null; }
    public jp.co.ixvano.carriermail.HeaderBlock.ValueRange getDetails() { return null; }
    public jp.co.ixvano.carriermail.HeaderBlock.ValueRange getDestination() { return null; }
    public String getTimestamp() { return null; }
    public String getRecipient() { return null; }
    public jp.co.ixvano.carriermail.HeaderBlock.Header getHeader() { return null; }
    public String getValue() { return null; }
    public static class Attributes {
        public int getPriority() { return 0; }
    }
    public static class Builder {
        public Builder() { }
        public Builder(jp.co.ixvano.carriermail.ValueRange a0, jp.co.ixvano.carriermail.ValueRange a1) { }
        public Object setType(boolean a0) { return null; }
    }
    public static class Header {
        public int getPriority() { return 0; }
        public int getKind() { return 0; }
        public int getFlags() { return 0; }
        public int getSize() { return 0; }
        public int getStatus() { return 0; }
    }
    public static enum HeaderType {
        HEADING, SUBHEADING, NAME, DATE, ADDRESS, ENTRY, FIRST_RANGE_MIN, FIRST_RANGE_MAX, SECOND_RANGE_MIN, SECOND_RANGE_MAX, LABELED, DEFAULT, DETAILED, RANGE, INDEXED, MAIL_FLAGS, MAIL_DATE, MOVE_MAIL, CUE_STATUS_MAIL, RESET_MAIL, SEEN_SET, SEEN_CLEARED, REPLIED_SET, REPLIED_CLEARED, FLAGGED_SET, FLAGGED_CLEARED, FORWARDED_SET, FORWARDED_CLEARED, LOCKED_SET, LOCKED_CLEARED, MESSAGE, SUMMARY, RECEIVED, SENT;
        public boolean getCode() { return false; }
        public int getValue() { return 0; }
        public int code() { return 0; }
    }
    public static class ValueRange {
        public Object getSeenState() { return null; }
        public Object getRepliedState() { return null; }
        public Object getFlaggedState() { return null; }
        public Object getForwardedState() { return null; }
        public Object getLockedState() { return null; }
        public String getFolderId() { return null; }
        public String getCurrentFolderId() { return null; }
    }
}
