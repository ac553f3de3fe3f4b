package jp.co.ixvano.carriermail;

public class MailOptions {
    public static class FolderId {
    }
    public static class MailKey {
    }
    public static enum MailKind {
        DEFAULT;
    }
    public static class MailQueryOrder {
    }
}
