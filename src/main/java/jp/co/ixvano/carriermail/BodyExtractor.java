package jp.co.ixvano.carriermail;

public class BodyExtractor {
    public static String getBodyText(jp.co.ixvano.carriermail.MailPart a0, boolean a1) { return null; }
    public static String getBodyTextDefault(jp.co.ixvano.carriermail.MailPart a0, boolean a1) throws MailException10 { return null; }
    public static String extract(jp.co.ixvano.carriermail.MailPart[] a0, String a1) { return null; }
}
