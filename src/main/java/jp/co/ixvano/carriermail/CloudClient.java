package jp.co.ixvano.carriermail;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.fenvidex.emblend.util.taskmanager.AbortableObservableTask;

import jp.co.ixvano.carriermail.conn.task.MailSendTask;

/**
 * The client of the carrier's cloud mail service. It holds the session gate: while the account is being switched
 * (lockSession .. unlockSession) no cloud operation may start; an operation takes the gate with {@link #checkReady()}
 * and gives it back with {@link #release()}. It keeps the sends handed to it ({@link #submit}) under their ids until
 * they end ({@link #saveSendResult}), and runs a push's cloud receive ({@link #execute}) through the cloud sync of
 * {@link MailSyncManager}.
 */
public final class CloudClient {

    private static final CloudClient INSTANCE = new CloudClient();

    /** A send handed to the cloud: the mail, its address, folder, kind of send and key. */
    private static final class PendingSend {
        final String mailId;
        final String address;
        final int folderId;
        final int kind;
        final String key;

        PendingSend(final String mailId, final String address, final int folderId, final int kind, final String key) {
            this.mailId = mailId;
            this.address = address;
            this.folderId = folderId;
            this.kind = kind;
            this.key = key;
        }
    }

    private final ReentrantReadWriteLock sessionLock = new ReentrantReadWriteLock();
    private final Map<String, PendingSend> pendingSends = new ConcurrentHashMap<String, PendingSend>();
    private volatile boolean receiving;
    private volatile boolean cancelable;

    private CloudClient() {
    }

    public static CloudClient getInstance() {
        return INSTANCE;
    }

    /** Closes the gate for an account switch; waits for the operations under way to end. */
    public void lockSession() {
        sessionLock.writeLock().lock();
    }

    public void unlockSession() {
        sessionLock.writeLock().unlock();
    }

    /** Takes the gate for one operation; refused with LOCKED while the account is being switched. */
    public void checkReady() throws CarrierMailException2 {
        if (!sessionLock.readLock().tryLock()) {
            throw new CarrierMailException2(ErrorCode.LOCKED);
        }
    }

    /** Gives back the gate that {@link #checkReady()} took. */
    public void release() {
        sessionLock.readLock().unlock();
    }

    /**
     * Ends the sends of the mail that were handed with {@link #submit}; a sent mail keeps how it was sent (the send
     * type and the sending address) beside it, as MailSender keeps them for its own sends. Refused with an
     * IllegalStateException while the account is being switched.
     */
    public void saveSendResult(final String address, final String mailId, final String messageId,
            final SendKind kind, final int sendType, final MailSendTask.SendParams params, final boolean sent,
            final boolean confirmUserSetting) {
        if (sessionLock.isWriteLocked() && !sessionLock.isWriteLockedByCurrentThread()) {
            throw new IllegalStateException();
        }
        for (Map.Entry<String, PendingSend> entry : pendingSends.entrySet()) {
            if (entry.getValue().mailId != null && entry.getValue().mailId.equals(mailId)) {
                pendingSends.remove(entry.getKey());
            }
        }
        final ColumnIds values = sent ? ColumnIds.forId(mailId) : null;
        if (values != null) {
            values.putInt(ColumnIds.ContentParam.USE_CARRIER, sendType);
            values.putString(ColumnIds.ContentParam.SEND_ADDRESS, address);
        }
    }

    /**
     * Runs one cloud receive for the request's mailbox under the session gate: the cloud server's sync
     * ({@link MailSyncManager#syncWithChecks}). The listener hears COMPLETED when it ends and FAILED when it fails;
     * a cancelable run is stopped by {@link #getState()}.
     */
    public void execute(final MailRequest request, final SyncOptions options, final MailStore4 store,
            final CarrierMailTaskListener listener, final boolean cancelable) throws CarrierMailException2 {
        checkReady();
        this.cancelable = cancelable;
        receiving = true;
        try {
            MailSyncManager.getInstance().syncWithChecks(request);
            listener.dispatchCommand(CarrierEvent.create(CarrierEvent.CarrierEventType.COMPLETED, false));
        } catch (CarrierMailException2 e) {
            listener.dispatchCommand(CarrierEvent.create(CarrierEvent.CarrierEventType.FAILED, false));
            throw e;
        } finally {
            receiving = false;
            release();
        }
    }

    /** Stops a cancelable cloud receive under way (its requests are dropped) and answers the task's state. */
    public AbortableObservableTask.TaskState getState() {
        if (!receiving) {
            return AbortableObservableTask.TaskState.FINISHED;
        }
        if (!cancelable) {
            return AbortableObservableTask.TaskState.RUNNING;
        }
        HttpClient2.getInstance().stop(HttpClient2.StopReason.CANCELLED);
        return AbortableObservableTask.TaskState.CANCELLED;
    }

    /**
     * Hands a mail to the cloud for sending and answers the id it is kept under; refused with an
     * IllegalStateException while the account is being switched.
     */
    public String submit(final String mailId, final String address, final int folderId, final int kind,
            final String key) {
        if (sessionLock.isWriteLocked() && !sessionLock.isWriteLockedByCurrentThread()) {
            throw new IllegalStateException();
        }
        final String id = UUID.randomUUID().toString();
        pendingSends.put(id, new PendingSend(mailId, address, folderId, kind, key));
        return id;
    }
}
