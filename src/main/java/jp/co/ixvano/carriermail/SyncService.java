/*
 * Started service that runs mailbox syncs on start commands and on app foreground and background
 * changes. onCreate gets the CommBusyState settings and creates a MailboxManager. onStartCommand
 * registers a SyncListener once, and starts the worker when the sync-on-start setting is on. The
 * listener syncs according to the foreground and background settings, sends a refresh on
 * background, and then stops the service. onDestroy unregisters the listener and drops the
 * references.
 */
package jp.co.ixvano.carriermail;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class SyncService extends Service {

    private final DcmPrettyLog log = (DcmPrettyLog)
            LogFactory.getLogger(StringDecoder.lastIndexOf(4, ""));
    private static final boolean verbose = false;
    private CommBusyState settings;
    private MailboxManager worker;

    /**
     * Static accessors that the inner SyncListener uses to read the fields.
     */
    public static CommBusyState getSettings(SyncService arg) {
        return arg.settings;
    }

    public static MailboxManager getWorker(SyncService arg) {
        return arg.worker;
    }

    private ActivityLifecycleCallbacksFactory.StatusListener listener;

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // Keeps repeated start commands from registering a second listener.
        if (listener == null) {
            listener = new SyncListener();
            ActivityLifecycleCallbacksFactory.Registry.getInstance().register(listener);
        }

        // worker is null if onCreate caught ServiceStartException while creating it.
        if (worker != null) {
            CommBusyState ss = CommBusyState.getInstance();
            if (ss.get(CommBusyState.MailSettingsKey.SYNC_ON_START) == CommBusyState.SettingResult.ON) {
                worker.start();
            }
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        try {
            settings = CommBusyState.getInstance();
            worker = new MailboxManager(0);
        } catch (ServiceStartException ex) {
            return;
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (listener != null) {
            ActivityLifecycleCallbacksFactory.Registry.getInstance().unregister(listener);
            listener = null;
        }

        settings = null;
        // Cleared after unregistering, so a late listener call can see a null worker; SyncListener
        // checks for that.
        worker = null;
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Syncs on the first status change when the matching setting is on, then stops the service.
     */
    private class SyncListener implements ActivityLifecycleCallbacksFactory.StatusListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStatusChanged(ActivityLifecycleCallbacksFactory.Status status) {

            // A foreground change syncs only when the sync-on-foreground setting is on.
            if (status == ActivityLifecycleCallbacksFactory.Status.FOREGROUND &&
                    getSettings(SyncService.this).get(CommBusyState.MailSettingsKey.SYNC_ON_FOREGROUND) == CommBusyState.SettingResult.ON) {
                if (getWorker(SyncService.this) != null) {
                    getWorker(SyncService.this).sync();
                }

            } else if (status == ActivityLifecycleCallbacksFactory.Status.BACKGROUND) {
                if (getSettings(SyncService.this).get(CommBusyState.MailSettingsKey.SYNC_ON_BACKGROUND) == CommBusyState.SettingResult.ON) {
                    // A background sync also needs SettingsLoader to report a count of at least 1.
                    if (SettingsLoader.getInstance().getCount() >= 1) {
                        if (getWorker(SyncService.this) != null) {
                            getWorker(SyncService.this).sync();
                        }
                    }
                }

                // Runs on every background change, whatever the setting.
                CarrierSyncService.getInstance().sendRefresh();
            }
            // Any status, including one matching neither branch, stops the service after the first
            // notification. onDestroy then unregisters this listener.
            stopSelf();
        }
    }

}
