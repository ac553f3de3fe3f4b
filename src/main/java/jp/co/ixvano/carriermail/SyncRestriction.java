package jp.co.ixvano.carriermail;

import android.content.ContentResolver;

/** Whether the device restricts syncing: its automatic sync of data is switched off. */
public final class SyncRestriction {

    private SyncRestriction() {
    }

    public static boolean isActive() {
        return !ContentResolver.getMasterSyncAutomatically();
    }
}
