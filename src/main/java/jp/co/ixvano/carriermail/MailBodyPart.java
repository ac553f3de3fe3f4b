package jp.co.ixvano.carriermail;

public class MailBodyPart {
    private String charsetValue;
    public jp.co.ixvano.carriermail.Attachment2 getContent() { return null; }
    public String getCharset() { return charsetValue; }
    public String getTransferEncoding() { return null; }
    public Object setCharset(String a0) { this.charsetValue = a0; return null; }
    public Object setHeader(String a0, String a1) { return null; }
    public Object setContent(jp.co.ixvano.carriermail.Attachment2 a0) { return null; }
}
