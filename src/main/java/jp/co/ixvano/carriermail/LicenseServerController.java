/*
 * Static facade over the ChannelManager singleton for connecting, disconnecting, initializing and
 * closing the license server, plus an asynchronous state request. Each lifecycle wrapper logs the
 * message of a SettingsException3 and rethrows it as MigrationException; refreshLicenseServer does
 * the same for any Exception. fetchLicenseState schedules two tasks through ScheduleRegistrar and
 * relays the resolve task's result to a LicenseStateCallback via the nested StateTaskListener.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.conn.task.CloudLicenseServerStateGetTask;
import jp.co.ixvano.carriermail.conn.task.CloudLicenseServerStateResolveTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class LicenseServerController
{
    private static final DcmPrettyLog LOG;
    private static final boolean DEBUG_ENABLED = false;

    public static void connectLicenseServer()
            throws MigrationException
    {
        try {
            ChannelManager.getInstance().connect();
        } catch (SettingsException3 e) {
            LOG.error(e.getMessage());
            throw new MigrationException(e);
        }
    }

    public static void disconnectLicenseServer()
            throws MigrationException
    {
        try {
            ChannelManager.getInstance().disconnect();
        } catch (SettingsException3 e) {
            LOG.error(e.getMessage());
            throw new MigrationException(e);
        }
    }

    /**
     * beginInit must return normally before the state becomes INITIALIZED; if it throws, setState
     * is skipped. With disconnect true, release runs in the finally block on success and on
     * failure alike, and an exception thrown by release replaces one already propagating.
     */
    public static void initLicenseServer(boolean disconnect)
            throws MigrationException
    {
        try {
            try {
                ChannelManager.getInstance().beginInit();

                ChannelManager.getInstance().setState(MailFolderType.Stage.INITIALIZED);
            } finally {
                if (disconnect) {
                    ChannelManager.getInstance().release();
                }
            }
        } catch (SettingsException3 e) {
            LOG.error(e.getMessage());
            throw new MigrationException(e);
        }
    }

    public static boolean isLicenseServerEnabled()
    {
        return ChannelManager.getInstance().isLicenseEnabled();
    }

    /**
     * close is called only when isConnected reports true; otherwise the call does nothing.
     */
    public static void refreshLicenseServer()
            throws MigrationException
    {
        try {
            if (ChannelManager.getInstance().isConnected())
                ChannelManager.getInstance().close();
        } catch (Exception e) {
            LOG.error(e.getMessage());
            throw new MigrationException(e);
        }
    }

    /**
     * Holds only static members, so instances are never created.
     */
    private LicenseServerController()
    {
    }

    /**
     * Does nothing when ChannelManager is not ready, and the callback is then never called.
     * Otherwise it clears the busy flag and schedules each task only if it is not yet registered,
     * calling scheduleVersionCheck before each one. The callback is attached only to the resolve
     * task, so if that task is already registered, the callback passed here goes unused.
     */
    public static void fetchLicenseState(LicenseStateCallback callback)
    {
        if (ChannelManager.getInstance().isReady()) {
            ChannelManager.getInstance().setBusy(false);

            ScheduleRegistrar registrar = ScheduleRegistrar.getInstance();

            if (!(registrar.isRegistered(CloudLicenseServerStateGetTask.class))) {
                LoggingAsyncTask.TaskRequest request = new LoggingAsyncTask.TaskRequest (CloudLicenseServerStateGetTask.class, null);
                VersionChecker.getInstance().scheduleVersionCheck();
                registrar.schedule(request);
            }

            if (!(registrar.isRegistered(CloudLicenseServerStateResolveTask.class))) {
                LoggingAsyncTask.TaskRequest request = new LoggingAsyncTask.TaskRequest (CloudLicenseServerStateResolveTask.class, null);
                VersionChecker.getInstance().scheduleVersionCheck();

                registrar.schedule(request, new StateTaskListener(callback));
            }

        }
    }

    static
    {
        LOG = (DcmPrettyLog)LogFactory.getLogger(StringResolver.resolve("", 4));
    }

    /**
     * Only onResult does any work; start, progress and cancel notifications are ignored.
     */
    private static class StateTaskListener implements LoggingAsyncTask.TaskCallback
    {

        private final LicenseServerController.LicenseStateCallback callback;

        @Override
        public void onProgress(Object[] arg0)
        {
        }

        @Override
        public void onCancel()
        {
        }

        /**
         * Maps each of the five server states to the callback method of the same meaning. A null
         * callback, or any other state, is ignored.
         */
        public void dispatchState(CloudLicenseServerStateResolveTask.Result state)
        {
            if (CloudLicenseServerStateResolveTask.ServerState.CONNECTING == state.getState()) {
                if (callback != null)
                    this.callback.onConnecting();
            }
            else if (CloudLicenseServerStateResolveTask.ServerState.CONNECTED == state.getState()) {
                if (callback != null)
                    this.callback.onConnected();
            }
            else if (CloudLicenseServerStateResolveTask.ServerState.FAILED == state.getState()) {
                if (callback != null)
                    this.callback.onFailed();
            }
            else if (CloudLicenseServerStateResolveTask.ServerState.RETRYING == state.getState()) {
                if (callback != null)
                    this.callback.onRetrying();
            }
            else if (CloudLicenseServerStateResolveTask.ServerState.CLOSED == state.getState()) {
                if (callback != null)
                    this.callback.onClosed();
            }
        }

        public StateTaskListener(LicenseServerController.LicenseStateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(Object result)
        {
            // A result that is not a CloudLicenseServerStateResolveTask.Result throws
            // ClassCastException here.
            dispatchState((CloudLicenseServerStateResolveTask.Result)result);
        }

        @Override
        public void onStart() {
        }
    }

    /**
     * One method per server state reported by the resolve task.
     */
    public static abstract interface LicenseStateCallback
    {

        public abstract void onConnecting();

        public abstract void onConnected();

        public abstract void onFailed();

        public abstract void onRetrying();

        public abstract void onClosed();
    }
}
