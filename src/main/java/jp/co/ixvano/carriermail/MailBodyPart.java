package jp.co.ixvano.carriermail;

/** A text body of a mail document (BodyParts.split): the mail itself or one of its parts. */
public class MailBodyPart {

    private final ContentWriter part;

    MailBodyPart(ContentWriter part) {
        this.part = part;
    }

    public Attachment2 getContent() throws MailException10 {
        return part.getBody();
    }

    public String getCharset() throws MailException10 {
        return part.getCharset();
    }

    public String getTransferEncoding() throws MailException10 {
        return part.getTransferEncoding();
    }

    public void setCharset(String charset) throws MailException10 {
        part.setCharset(charset);
    }

    public void setHeader(String name, String value) throws MailException10 {
        part.setHeader(name, value);
    }

    public void setContent(Attachment2 content) throws MailException10 {
        part.setBody(content);
    }
}
