package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.OutputStream;

/** A part of a mail (MimePart): its headers and its body (an Attachment2, or a MultiPart of further parts). */
public interface MailPart {
    String getHeader(String key) throws MailException10;
    void setHeader(String name, String value) throws MailException10;
    void addHeader(String key, String value) throws MailException10;
    String[] getHeaderValues(String key) throws MailException10;
    void removeHeader(String name) throws MailException10;
    Attachment2 getBody() throws MailException10;
    void setBody(Attachment2 inContent) throws MailException10;
    String getContentType() throws MailException10;
    String getContentIdHeader() throws MailException10;
    String getDisposition() throws MailException10;
    String getMimeType() throws MailException10;
    boolean isMimeType(String mimeType) throws MailException10;
    int getSize() throws MailException10;
    void putExtraHeader(String name, String value) throws MailException10;
    String getExtraHeader(String name) throws MailException10;
    void writeTo(OutputStream os) throws IOException, MailException10;
    String getContentTypeName() throws MailException10;
    void setCharset(String enc) throws MailException10;
    String getFileNameOrDefault() throws MailException10;
    void setPartName(String name) throws MailException10;
    void setDescription(String desc) throws MailException10;
    void setName(String name) throws MailException10;
    String getBoundary() throws MailException10;
    String getSubjectValue() throws MailException10;
    void setTransferEncoding(String e) throws MailException10;
    /** Sets the media type of the Content-Type header (MimePart's name for it). */
    void setFileName(String filename) throws MailException10;
    /** The charset of the content (MimePart.setEncoding: it must match the Content-Type charset parameter). */
    String getEncoding();
    /** The transfer encoding of the body (its Content-Transfer-Encoding header). */
    String getTransferEncoding() throws MailException10;
    void setEncoding(String enc);
    /** Brings what the part says of its body up to date after the body was replaced (MimePart: its data size). */
    default void refreshHeaders() throws MailException10 {
    }
    /** The body as text where it is text content ({@link MailContent}), else null. */
    default String getText() throws MailException10 {
        Attachment2 body = getBody();
        return body instanceof MailContent ? ((MailContent) body).getText() : null;
    }
}
