package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.Intent;

/** Starts the mail sync service that checks for new mail. */
public final class ServiceHelper2 {

    private ServiceHelper2() {
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, SyncService.class));
    }
}
