package jp.co.ixvano.carriermail;

public interface MailType {
    SendKind DOCOMO_MAIL = SendKind.DOCOMO_MAIL;
    SendKind MMS = SendKind.MMS;
    SendKind SMS = SendKind.SMS;
    SendKind THIRD_PARTY = SendKind.THIRD_PARTY;
    boolean matches(String a0);
    Object describe();
    void parseXml(org.xmlpull.v1.XmlPullParser a0) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException;
    jp.co.ixvano.carriermail.MailType.MailTypeKind getType();
    public static enum MailTypeKind {
        ADDRESS, ADDRESS_LIST, TEXT;
    }
    /** The kind of mail a send hands to the mail store; its code is the send type MailSender numbers it by (1-4). */
    public static enum SendKind {
        DOCOMO_MAIL(1), MMS(2), SMS(3), THIRD_PARTY(4);
        private final int code;
        SendKind(int code) { this.code = code; }
        public int getCode() { return code; }
    }
}
