package jp.belsabex.android.mua;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * A mail message: a part with the headers of a message (addresses, subject, date, ids), which
 * is also a content when it is embedded in another part.
 */
public abstract class Message implements Part, Content {

    /**
     * The kinds of recipient.
     */
    public static class RecipientType {

        public static final RecipientType TO = new RecipientType("To");

        public static final RecipientType CC = new RecipientType("Cc");

        public static final RecipientType BCC = new RecipientType("Bcc");

        private final String type;

        protected RecipientType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    public abstract int getMimeLayerDepth() throws MessagingException;

    @Deprecated
    public abstract Content[] assureMimeLayerDepth(int mimeLayerDepth) throws MessagingException;

    public abstract String getUid();

    public abstract void setUid(String uid);

    public abstract Date getSentDate() throws MessagingException;

    public abstract void setSentDate(Date sentDate) throws MessagingException;

    @Deprecated
    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    @Deprecated
    public abstract void setRecipients(RecipientType type, Address[] addresses) throws MessagingException;

    @Deprecated
    public abstract String[] getRecipientGroupNames(RecipientType type) throws MessagingException;

    /** The To addresses, or null. */
    public Address[] getTo() throws MessagingException {
        return getRecipients(RecipientType.TO);
    }

    /** The Cc addresses, or null. */
    public Address[] getCc() throws MessagingException {
        return getRecipients(RecipientType.CC);
    }

    /** The Bcc addresses, or null. */
    public Address[] getBcc() throws MessagingException {
        return getRecipients(RecipientType.BCC);
    }

    public abstract String getSubject() throws MessagingException;

    public abstract void setSubject(String subject) throws MessagingException;

    public abstract Address[] getFrom() throws MessagingException;

    public abstract void setFrom(Address address) throws MessagingException;

    public abstract Address[] getReplyTo() throws MessagingException;

    public abstract void setReplyTo(Address[] addresses) throws MessagingException;

    public abstract String getMessageId() throws MessagingException;

    /** The header encoded as it is written: folded, or on one line with unfold. */
    public abstract String getEncodedFirstHeader(String name, boolean unfold) throws MessagingException;

    /** Writes the message without the named headers; returns the bytes written. */
    public abstract int writeTo(OutputStream out, String[] headerExcludes) throws IOException, MessagingException;

    public abstract String getHeaderTransferEncoding() throws MessagingException;

    public abstract void setHeaderTransferEncoding(String encoding) throws MessagingException;

    public abstract String getHeaderCharset() throws MessagingException;

    public abstract void setHeaderCharset(String charset) throws MessagingException;

    public abstract String getXPrioriy() throws MessagingException;

    public abstract String getXMmsDeliveryReport() throws MessagingException;
}
