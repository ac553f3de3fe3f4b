package jp.co.ixvano.carriermail;

public class MailTypes {
    public static class FolderRole {
    }
    public static class MailHandler {
    }
    public static enum MailKey {
        DEFAULT;
    }
    public static class MailType {
        public Object name() { return null; }
    }
}
