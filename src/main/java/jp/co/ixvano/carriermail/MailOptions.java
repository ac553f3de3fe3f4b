package jp.co.ixvano.carriermail;

public class MailOptions {
    public static class FolderId {
    }
    /** The mail protocol an account is read with (MailDescriptor's protocol, MailMessage's kind of download). */
    public static enum MailKey {
        PROTOCOL_RAPID, PROTOCOL_LITE, PROTOCOL_STANDARD, PROTOCOL_FULL;
    }
    public static enum MailKind {
        DEFAULT;
    }
    public static class MailQueryOrder {
    }
}
