package jp.belsabex.android.mua;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The body of a part: text, binary data, a multipart or an embedded message. It is written and
 * read in the Content-Transfer-Encoding of the part that holds it (its parent).
 */
public interface Content {

    /** Writes the body, encoded for its parent, and returns the number of bytes written. */
    int writeTo(OutputStream out) throws IOException, MessagingException;

    /** Reads the body, decoding it as its parent says; returns the bytes read, or -1. */
    int readFrom(InputStream in) throws IOException;

    /** The decoded body, or null where the content has no single stream. */
    InputStream getInputStream() throws IOException, MessagingException;

    String getMimeType() throws MessagingException;

    Part getParent();

    void setParent(Part parent) throws MessagingException;

    /** The size of the body as it is written. */
    int getContentByteCount() throws MessagingException;

    /** The size of the body as it is written, or -1 when it can't be known. */
    int getSize() throws MessagingException;

    /** A copy without its parent. */
    Content dup() throws MessagingException;
}
