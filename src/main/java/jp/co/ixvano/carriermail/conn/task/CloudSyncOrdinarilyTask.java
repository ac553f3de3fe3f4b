package jp.co.ixvano.carriermail.conn.task;

import jp.co.ixvano.carriermail.CarrierEvent;
import jp.co.ixvano.carriermail.CarrierMailException2;
import jp.co.ixvano.carriermail.ServerConfig;
import jp.co.ixvano.carriermail.SyncStatus;

/**
 * The ordinary cloud sync: asks the cloud server for the state of the mailbox of the primary server setting (and
 * syncs the folders when the server asks for it) through the sync manager. Its progress goes out as
 * {@link CarrierEvent}s, its result as a {@link SyncResult}.
 */
public class CloudSyncOrdinarilyTask extends AbstractCloudResolverAbortableTask {

    /** How a sync ended: the server's state of the mailbox, and the failure when there is one. */
    public static class SyncResult {
        private final SyncStatus.Result status;
        private final Object data;

        public SyncResult(final SyncStatus.Result status, final Object data) {
            this.status = status;
            this.data = data;
        }

        public SyncStatus.Result getStatus() {
            return status;
        }

        public Object getData() {
            return data;
        }
    }

    @Override
    public Object runTask(final Object[] objs) {
        return doSync(objs);
    }

    /** Runs the sync; the task takes no parameters. */
    public SyncResult doSync(final Object[] objs) {
        if (aborted) {
            return new SyncResult(SyncStatus.FAILURE, null);
        }
        publishProgress(CarrierEvent.create(CarrierEvent.CarrierEventType.RECEIVING_CARRIER, false));
        SyncResult result;
        try {
            result = new SyncResult(connectionManager.syncWithChecks(ServerConfig.getPrimaryConfig()), null);
            publishProgress(CarrierEvent.create(CarrierEvent.CarrierEventType.COMPLETED, false));
        } catch (CarrierMailException2 e) {
            result = new SyncResult(SyncStatus.FAILURE, e);
            publishProgress(CarrierEvent.create(CarrierEvent.CarrierEventType.FAILED, false));
        }
        return result;
    }
}
