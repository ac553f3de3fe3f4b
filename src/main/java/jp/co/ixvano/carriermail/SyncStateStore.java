package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sync state that the app keeps between runs: the state code of the mailbox (a {@link SyncStatus.Result} code,
 * INACTIVE until one is stored) and what is known of the folders ({@link SyncStatus.MailFolderKind}).
 */
public final class SyncStateStore {

    private static final String PREFS = "sync_state";
    private static final String KEY_STATE = "state";
    private static final String KEY_FOLDERS = "folders";

    private static final SyncStateStore INSTANCE = new SyncStateStore();

    public static SyncStateStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getCurrentState() {
        return prefs().getInt(KEY_STATE, SyncStatus.Result.INACTIVE.getCode());
    }

    public void setState(final SyncStatus.MailFolderKind kind) {
        prefs().edit().putString(KEY_FOLDERS, kind.name()).commit();
    }
}
