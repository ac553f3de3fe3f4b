package jp.co.ixvano.carriermail;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hears of changes to the mail folders. Each screen overrides the calls it cares about.
 */
public interface FolderObserver {

    /** What happened to a folder. */
    enum ChangeKind {
        UPDATED, ON, OFF
    }

    default void onFolderAdded(MessageEntry folder) {
    }

    default void onFolderLoaded(MessageEntry folder) {
    }

    default void onFolderRemoved(MessageEntry folder) {
    }

    default void onFolderDeleted(MessageEntry folder) {
    }

    default void onFolderChanged(MessageEntry folder, ChangeKind kind) {
    }

    default void onFolderUpdated(MessageEntry folder, ChangeKind kind) {
    }

    default void onFolderUpdated(ConcurrentHashMap<String, Account2> changedAccounts) {
    }

    default void onFolderReloaded() {
    }
}
