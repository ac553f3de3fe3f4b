package jp.belsabex.android.mua;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A header and its content: a message or a body part of a multipart.
 */
public interface Part {

    String getFirstHeader(String name) throws MessagingException;

    String[] getHeader(String name) throws MessagingException;

    void addHeader(String name, String value) throws MessagingException;

    void setHeader(String name, String value) throws MessagingException;

    void removeHeader(String name) throws MessagingException;

    Content getContent() throws MessagingException;

    void setContent(Content content) throws MessagingException;

    String getContentType() throws MessagingException;

    String getMimeType() throws MessagingException;

    void setMimeType(String mimeType) throws MessagingException;

    boolean isMimeType(String mimeType) throws MessagingException;

    String getDisposition() throws MessagingException;

    void setDisposition(String disposition) throws MessagingException;

    String getContentId() throws MessagingException;

    void setContentId(String contentId) throws MessagingException;

    String getTransferEncoding() throws MessagingException;

    void setTransferEncoding(String transferEncoding) throws MessagingException;

    String getContentLocation() throws MessagingException;

    void setContentLocation(String contentLocation) throws MessagingException;

    String getCharset() throws MessagingException;

    void setCharset(String charset) throws MessagingException;

    void setCharset(String charset, boolean solidMimeType) throws MessagingException;

    String getFilename() throws MessagingException;

    void setFilename(String filename) throws MessagingException;

    /** Writes the header, a blank line and the content; returns the bytes written. */
    int writeTo(OutputStream out) throws IOException, MessagingException;

    @Deprecated
    void saveTo(OutputStream out) throws IOException, MessagingException;

    @Deprecated
    boolean isEmpty() throws MessagingException;

    boolean canFetchMore() throws MessagingException;

    int getSize() throws MessagingException;

    int getBodySize() throws MessagingException;

    boolean isDefective() throws MessagingException;

    void setDefective(boolean defective) throws MessagingException;
}
