package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

/**
 * One mail as the list and detail screens show it: its header values, flags, dates, addresses and
 * body preview, as {@link FolderLoader} reads them from the mail store.
 */
public class DownloadRequest {

    /** Whether the mail has attachments, and where they are. */
    public enum AttachmentType {
        NONE, ATTACHED, ATTACHED_LOCAL
    }

    private String id;
    private MessageEntry folder;
    private String folderKey;
    private int messageType;
    private int storageType;
    private int bodyType;
    private int flags;
    private String subject;
    private String displayName;
    private String bodyPreview;
    private String text;
    private long size;
    private boolean bodyLoaded;
    private boolean unread;
    private boolean flagged;
    private boolean replied;
    private boolean forwarded;
    private boolean locked;
    private AttachmentType attachmentType = AttachmentType.NONE;
    private Calendar messageDate;
    private Calendar createdDate;
    private Calendar updatedDate;
    private Attachment3[][] addresses;
    private AttachmentFiles attachmentFiles;
    private BackgroundJob job;

    /** The mail's attachments as files of the cache, in the mail's order. */
    public static class AttachmentFiles {
        private final CacheFile[] files;

        public AttachmentFiles(CacheFile[] files) {
            this.files = files;
        }

        public CacheFile[] getCacheFiles() {
            return files;
        }
    }

    /**
     * @param addresses the address lists, indexed by address type (sender, to, cc, ...)
     */
    public DownloadRequest(String id, MessageEntry folder, String folderKey, int messageType, int storageType,
            int bodyType, int flags, String subject, String displayName, String bodyPreview, String text, long size,
            boolean unread, boolean flagged, boolean replied, boolean forwarded, boolean locked,
            AttachmentType attachmentType, Calendar messageDate, Calendar createdDate, Calendar updatedDate,
            Attachment3[][] addresses, CacheFile[] attachmentFiles) {
        this.id = id;
        this.folder = folder;
        this.folderKey = folderKey;
        this.messageType = messageType;
        this.storageType = storageType;
        this.bodyType = bodyType;
        this.flags = flags;
        this.subject = subject;
        this.displayName = displayName;
        this.bodyPreview = bodyPreview;
        this.text = text;
        this.bodyLoaded = text != null;
        this.size = size;
        this.unread = unread;
        this.flagged = flagged;
        this.replied = replied;
        this.forwarded = forwarded;
        this.locked = locked;
        this.attachmentType = attachmentType;
        this.messageDate = messageDate;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.addresses = addresses;
        this.attachmentFiles = new AttachmentFiles(attachmentFiles);
    }

    public String getId() {
        return id;
    }

    public String getMailId() {
        return id;
    }

    public MessageEntry getMessageEntry() {
        return folder;
    }

    public String getFolderKey() {
        return folderKey;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMailType() {
        return messageType;
    }

    public int getStorageType() {
        return storageType;
    }

    public int getBodyType() {
        return bodyType;
    }

    public int getMailFlags() {
        return flags;
    }

    public String getSubject() {
        return subject;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBodyPreview() {
        return bodyPreview;
    }

    public String getText() {
        return text;
    }

    public String getSize() {
        return Long.toString(size);
    }

    public boolean isBodyLoaded() {
        return bodyLoaded;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isReplied() {
        return replied;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public boolean isLocked() {
        return locked;
    }

    public AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public Calendar getMessageDate() {
        return messageDate;
    }

    public Calendar getDate() {
        return messageDate;
    }

    public Calendar getCreatedDate() {
        return createdDate;
    }

    public Calendar getUpdatedDate() {
        return updatedDate;
    }

    /** The addresses of one type, or an empty list. */
    public Attachment3[] getAddresses(int type) {
        if (addresses == null || type < 0 || type >= addresses.length || addresses[type] == null) {
            return new Attachment3[0];
        }
        return addresses[type];
    }

    public Attachment3[] getAddressEntries(int type) {
        return getAddresses(type);
    }

    public Attachment3[] getAttachments(int type) {
        return getAddresses(type);
    }

    public AttachmentFiles getAttachments() {
        return attachmentFiles;
    }

    /** The job that fetches this mail's attachments, with the stored mail's content; callbacks come on the main thread. */
    public synchronized BackgroundJob getJob() {
        if (job == null) {
            job = new BackgroundJob(id, new Handler(Looper.getMainLooper()));
        }
        return job;
    }

    /** Drops the loaded body; the header values stay. */
    public void release() {
        text = null;
        bodyLoaded = false;
    }

    /** Drops everything, once the mail is no longer shown. */
    public void recycle() {
        release();
        bodyPreview = null;
        addresses = null;
        folder = null;
    }

    public void dispose() {
        recycle();
    }
}
