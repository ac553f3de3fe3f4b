package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.carriermail.service.WakeUpReceiver;

/** Starts the mail sync service with the app, and asks for a new mail check when the app goes to the background. */
public class CarrierSyncService {

    private static final CarrierSyncService INSTANCE = new CarrierSyncService();

    private volatile boolean started;

    public static CarrierSyncService getInstance() {
        return INSTANCE;
    }

    public void start() {
        Context context = AppContext.getContext();
        context.startService(new Intent(context, SyncService.class));
        started = true;
    }

    /** Schedules the next mail check now, at the interval the settings give. */
    public void sendRefresh() {
        if (!started) {
            return;
        }
        WakeUpReceiver.scheduleFromSettings(AppContext.getContext(), 0, -1);
    }
}
