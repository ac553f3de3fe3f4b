package jp.co.ixvano.carriermail;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.UUID;

/**
 * One whole mail read into a {@link ContentWriter}: a mail of an imported mail file (vMessage, CarrierMailUploader),
 * with the folder that it is imported into, or a stored mail read back from the slot's store by its key
 * (CarrierMailUtils.saveMailToFile, which writes it out to a file).
 */
public class MailDocument extends ContentWriter {

    private final MailModel.MailMessage message;
    private final Account2 folder;
    private final String uid = UUID.randomUUID().toString();
    private final String key;
    private final MailAccount mailbox;
    private final AccountStore store;

    public MailDocument(final MailModel.MailMessage message, final Account2 folder) throws MailException10 {
        super();
        this.message = message;
        this.folder = folder;
        this.key = null;
        this.mailbox = null;
        this.store = null;
    }

    /**
     * The stored mail with this key, read from the slot's store, or from its mailbox when the store has no such mail.
     */
    public MailDocument(final String key, final MailAccount mailbox, final AccountStore store) throws MailException10 {
        super();
        this.message = null;
        this.folder = null;
        this.key = key;
        this.mailbox = mailbox;
        this.store = store;
    }

    /**
     * Reads the mail from the file's message body, or from the stored mail's source; a body that is no mail gives
     * MailSyntaxException.
     */
    @Override
    public void parse() throws IOException {
        try (InputStream in = message != null ? message.getBody().openStream() : openStored()) {
            load(in);
        }
    }

    private InputStream openStored() throws IOException {
        ContentStore content = store != null ? store.getMessage(key) : null;
        if (content == null && mailbox != null) {
            content = mailbox.getMailbox(key);
        }
        Attachment2 source = content != null ? content.getStoredBody() : null;
        if (source == null) {
            throw new FileNotFoundException(key);
        }
        try {
            return source.openStream();
        } catch (MailException10 e) {
            throw new MailSyntaxException(e);
        }
    }

    /** Reads the mail from the stream (a template, or the file's message body); a multipart body is split. */
    public void load(final InputStream in) throws IOException {
        try {
            parse(in);
        } catch (MailException10 e) {
            throw new MailSyntaxException(e);
        }
    }

    /** Whether the mail is a multipart mail whose body is still its raw text ({@link TextUtil#convert} splits it). */
    public boolean needsConversion() throws MailException10 {
        return !hasParts() && boundary() != null && getBody() != null;
    }

    /** Whether the body is split into parts. */
    public boolean hasParts() throws MailException10 {
        return getBody() instanceof MultiPart;
    }

    /** Moves the mail's header of this name onto each part that has none of its own. */
    public void relocateParts(String name) throws MailException10 {
        String value = getHeader(name);
        if (value != null && hasParts()) {
            MultiPart parts = (MultiPart) getBody();
            for (int i = 0; i < parts.getCount(); i++) {
                if (parts.getPart(i).getHeader(name) == null) {
                    parts.getPart(i).setHeader(name, value);
                }
            }
            removeHeader(name);
        }
    }

    /** The addresses of a recipient field. */
    public Address[] getRecipients(MailHeader.AddressField field) throws MailException10 {
        switch (field) {
        case CC:
            return getCc();
        case BCC:
            return getBcc();
        default:
            return getTo();
        }
    }

    public void setRecipients(MailHeader.AddressField field, Address[] addresses) throws MailException10 {
        switch (field) {
        case CC:
            setCc(addresses);
            break;
        case BCC:
            setBcc(addresses);
            break;
        default:
            setTo(addresses);
        }
    }

    /** The text of a mail that is not multipart; null for a multipart mail, whose text is in its parts. */
    public String getBodyText() throws IOException {
        try {
            return getBody() instanceof MultiPart ? null : readBody();
        } catch (MailException10 e) {
            throw new MailSyntaxException(e);
        }
    }

    /** The Date header's time (null when it has none). */
    public Date getCreatedDate() throws MailException10 {
        return getReceivedDate();
    }

    /** A mail file carries no time of change: null, and the import takes the Date header or the import's time. */
    public Date getModifiedDate() {
        return null;
    }

    /** An imported mail has no server uid: it gets a local one of its own. */
    public String getUid() {
        return uid;
    }

    /** The id of the folder that the mail is imported into. */
    public String getFolderId() {
        return folder == null ? null : folder.getId();
    }
}
