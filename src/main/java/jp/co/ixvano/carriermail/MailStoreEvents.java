package jp.co.ixvano.carriermail;

/**
 * The events a mail store reports to its listeners: messages added, moved and deleted, and folders marked read,
 * unread, flagged and unflagged.
 */
public final class MailStoreEvents {

    private MailStoreEvents() {
    }

    public interface SessionListener {
        void onMessageAdded(String messageId, FolderRef folder);

        void onMessageMoved(String messageId, FolderRef oldFolder, FolderRef newFolder);

        void onMessageDeleted(String messageId, FolderRef folder);
    }

    public interface StateListener {
        void onFolderRead(FolderRef folder);

        void onFolderUnread(FolderRef folder);

        void onFolderStatusOn(FolderRef folder);

        void onFolderStatusOff(FolderRef folder);
    }
}
