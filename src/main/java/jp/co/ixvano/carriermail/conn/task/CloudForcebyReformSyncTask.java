/*
 * Forced variant of the ordinary cloud sync. startForcedSync registers a task request with no
 * parameters, together with a listener that only logs the task's start, progress, result and
 * cancellation. When the task runs, runTask delegates to doSync. doSync switches the mail session
 * to the last logged-in account when one is stored, publishes a FORCE_SYNC progress event, then
 * runs the parent sync. A RuntimeException on that path becomes a FAILURE result.
 */
package jp.co.ixvano.carriermail.conn.task;

import jp.co.ixvano.carriermail.AccountStore2;
import jp.co.ixvano.carriermail.CarrierEvent;
import jp.co.ixvano.carriermail.LoggerFactory;
import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.MailSessionController;
import jp.co.ixvano.carriermail.ParameterException;
import jp.co.ixvano.carriermail.ScheduleRegistrar;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.SyncStatus;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * forced cloud sync. before the ordinary sync, the last login account is
 * handed to the mail session controller.
 *
 */
public final class CloudForcebyReformSyncTask extends CloudSyncOrdinarilyTask {

    /**
     * Assigned once in the static block and used only to log doSync failures.
     */
    private static DcmPrettyLog LOG;

    static {
        try {
            LOG = (DcmPrettyLog) LoggerFactory.getLogger(StringDecoder.lastIndexOf(27, ""));
        } catch (ParameterException e) {
        }
    }

    @Override
    public Object runTask(final Object[] objs) {
        try {
            return doSync(objs);
        } catch (ParameterException e0) {
            return null;
        }
    }

    // functions

    public static void startForcedSync() {
        try {
            final LoggingAsyncTask.TaskRequest<CloudForcebyReformSyncTask> taskRequest = new LoggingAsyncTask.TaskRequest<>(
                    CloudForcebyReformSyncTask.class, null);
            final ForceSyncListener taskListener = new ForceSyncListener();
            ScheduleRegistrar.getInstance().register(taskRequest, taskListener);
        } catch (ParameterException e0) {
        }
    }

    /**
     * Listener class
     *
     */

    private static class ForceSyncListener implements LoggingAsyncTask.TaskCallback {
        private final DcmPrettyLog log;

        public ForceSyncListener() {
            log = (DcmPrettyLog) LoggerFactory.getLogger(StringResolver.valueOf("", 78));
        }

        @Override
        public void onStart() {
            try {
                log.printMethodEnter(StringResolver.valueOf("", 3465));
                log.info(StringResolver.valueOf("", -10));
                log.printMethodExit(StringDecoder.lastIndexOf(3, ""));
            } catch (ParameterException e0) {
            }
        }

        @Override
        public void onResult(final Object result0) {
            try {
                // The result is cast to SyncResult, the type that doSync returns.
                logResult((SyncResult) result0);
            } catch (ParameterException e0) {
            }
        }

        public void logResult(final SyncResult result) {
            try {
                log.printMethodEnter(StringResolver.valueOf("", 33));
                log.info(StringDecoder.lastIndexOf(5, "") + result.getStatus());
                log.info(StringDecoder.lastIndexOf(25, "") + result.getData());
                log.printMethodExit(StringResolver.valueOf("", 15));
            } catch (ParameterException e0) {
            }
        }

        @Override
        public void onProgress(final Object... values) {
            log.printMethodEnter(StringDecoder.lastIndexOf(5, ""));
            // Only the first progress value is inspected. A CarrierEvent has its type, status and
            // detail logged, and any other value is logged as an error.
            if (values != null && values.length >= 1) {
                if (values[0] != null && values[0] instanceof CarrierEvent) {
                    final CarrierEvent status = (CarrierEvent) values[0];
                    log.info(StringDecoder.lastIndexOf(189, "") + status.getType());
                    log.info(StringDecoder.lastIndexOf(5, "") + status.getStatus());
                    log.info(StringResolver.valueOf("", 143) + status.getDetail());
                    log.printMethodExit(StringDecoder.lastIndexOf(45, ""));
                } else {
                    log.error(StringDecoder.lastIndexOf(135, "") + values[0]);
                }
            } else {
                // Reached when values is null or empty; the array itself is appended to the error
                // message.
                log.error(StringResolver.valueOf("", 7) + values);
            }
        }

        @Override
        public void onCancel() {
            try {
                log.printMethodEnter(StringDecoder.lastIndexOf(1403, ""));
                log.info(StringDecoder.lastIndexOf(161, ""));
                log.printMethodExit(StringResolver.valueOf("", 15));
            } catch (ParameterException e0) {
            }
        }

    }

    // Override

    @Override
    public SyncResult doSync(final Object[] objs) {
        SyncResult result;
        // The parameter check is a Java assert, so it runs only when assertions are enabled;
        // startForcedSync passes null.
        try {
            // parameters
            assert objs == null;

            // setup
            clearSavedKey();
            // Published after the account switch and before super.doSync, so listeners receive the
            // FORCE_SYNC event ahead of any progress that the ordinary sync publishes.
            publishStatus(CarrierEvent.create(CarrierEvent.CarrierEventType.FORCE_SYNC,
                    false));

            // runs
            result = super.doSync(objs);
        } catch (RuntimeException e) {
            LOG.error(StringResolver.valueOf("", 3), e);
            // A RuntimeException from the account switch, the publish or the parent sync becomes a
            // FAILURE result with no data, instead of propagating out of runTask.
            result = new SyncResult(SyncStatus.FAILURE, null);
        }
        return result;
    }

    /**
     * Reads the last login username from the account store and, if one is stored, switches the
     * mail session to it with the flag set to true. With no stored name, nothing changes.
     */
    private final void clearSavedKey() {
        final AccountStore2 store = AccountStore2.getInstance();
        final String lastLoginUsername = store.getLastLoginUsername();
        if (lastLoginUsername != null) {
            MailSessionController.switchAccount(lastLoginUsername, true);
        }
    }

    // notification

    private final void publishStatus(final CarrierEvent status) {
        try {
            publishProgress(status);
        } catch (ParameterException e0) {
        }
    }

}
