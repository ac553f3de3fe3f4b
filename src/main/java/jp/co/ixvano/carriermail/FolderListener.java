package jp.co.ixvano.carriermail;

/**
 * メールフォルダの追加・削除・変更の通知先.
 */
public interface FolderListener {

    void onFolderAdded(FolderRef folder);

    void onFolderRemoved(FolderRef folder);

    void onFolderRenamed(FolderRef folder);

    void onFolderUpdated(FolderRef folder);

    /** フォルダの準備とメール受信の経過の通知先. 必要なものだけを受け取る */
    interface Callback {
        default void onFolderAdded(FolderRef folder) {
        }

        default void onFolderChanged(FolderRef folder) {
        }

        default void onFolderReady(FolderRef folder) {
        }

        default void onFolderRemoved(FolderRef folder) {
        }

        default void onMessagesReceived(int newCount, int unreadCount) {
        }

        default void onProgress(int progress, int reason) {
        }
    }

    /** フォルダ内のメールの変更の通知先 */
    interface SessionListener {
        void onMessageUpdated(String messageUid, FolderRef folder);

        void onMessageMoved(String messageUid, FolderRef newFolder, FolderRef oldFolder);

        void onMessageRemoved(String messageUid, FolderRef folder);
    }
}
