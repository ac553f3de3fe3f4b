package jp.co.ixvano.carriermail;

public class HeaderBlock implements MailCodeConstants {
    public int getType() { return 0; }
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
    public String getCode() { return null; }
    public boolean isExpired() { return false; }
    public boolean isValid() { return false; }
    public static class Attributes {
        public int getPriority() { return 0; }
    }
    public static class Builder {
        public Builder() {  }
        public Builder(jp.co.ixvano.carriermail.ValueRange a0, jp.co.ixvano.carriermail.ValueRange a1) {  }
        public jp.co.ixvano.carriermail.HeaderBlock.Builder setType(int a0) { return this; }
        public jp.co.ixvano.carriermail.HeaderBlock.Builder setName(String a0) { return this; }
        public jp.co.ixvano.carriermail.HeaderBlock.Builder setValue(String a0) { return this; }
        public jp.co.ixvano.carriermail.HeaderBlock build() { return new jp.co.ixvano.carriermail.HeaderBlock(); }
        public jp.co.ixvano.carriermail.HeaderBlock.Builder setFirst(String a0) { return this; }
        public jp.co.ixvano.carriermail.HeaderBlock.Builder setNumber(int a0) { return this; }
        public jp.co.ixvano.carriermail.HeaderBlock.Builder setSecond(String a0) { return this; }
        public jp.co.ixvano.carriermail.HeaderBlock.Builder setMaximum(int a0) { return this; }
        public jp.co.ixvano.carriermail.HeaderBlock.Builder setThird(String a0) { return this; }
        public jp.co.ixvano.carriermail.HeaderBlock.Builder setFourth(String a0) { return this; }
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
        public int getCode() { return 0; }
        public int getValue() { return 0; }
        public int code() { return 0; }
    }
    public static class ValueRange {
        public int getSeenState() { return 0; }
        public int getRepliedState() { return 0; }
        public int getFlaggedState() { return 0; }
        public int getForwardedState() { return 0; }
        public int getLockedState() { return 0; }
        public int getFolderId() { return 0; }
        public int getCurrentFolderId() { return 0; }
    }
}
