package jp.co.ixvano.carriermail;

public interface MailType {
    Object DOCOMO_MAIL = null;
    Object MMS = null;
    Object SMS = null;
    Object THIRD_PARTY = null;
    boolean matches(String a0);
    Object describe();
    void parseXml(org.xmlpull.v1.XmlPullParser a0) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException;
    jp.co.ixvano.carriermail.MailType.MailTypeKind getType();
    public static enum MailTypeKind {
        ADDRESS, ADDRESS_LIST, TEXT;
    }
}
