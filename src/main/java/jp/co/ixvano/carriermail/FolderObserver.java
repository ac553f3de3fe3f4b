package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.util.Pair;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hears of changes to the mails and folders, as {@link ListenerRegistry} delivers them in batches on the observer's
 * handler. Each screen overrides the calls it cares about.
 */
public interface FolderObserver {

    /** What happened to a folder. */
    enum ChangeKind {
        UPDATED, ON, OFF
    }

    /** The handler the batches are delivered on. */
    Handler getHandler();

    /** Mails stored, by mail id, with their folders. */
    default void onMessagesAdded(ConcurrentHashMap<String, Account2> added) {
    }

    /** Mails moved, by mail id, with their old and new folders. */
    default void onMessagesMoved(ConcurrentHashMap<String, Pair<Account2, Account2>> moved) {
    }

    /** Mails deleted, by mail id, with their folders. */
    default void onMessagesDeleted(ConcurrentHashMap<String, Account2> deleted) {
    }

    default void onFolderRead(MessageEntry folder) {
    }

    default void onFolderUnread(MessageEntry folder) {
    }

    default void onFolderStatusChanged(MessageEntry folder, ChangeKind kind) {
    }
}
