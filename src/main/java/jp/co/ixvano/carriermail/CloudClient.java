package jp.co.ixvano.carriermail;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The client of the carrier's cloud mail service. So far it holds the session gate: while the account is being
 * switched (lockSession .. unlockSession) no cloud operation may start; an operation takes the gate with
 * {@link #checkReady()} and gives it back with {@link #release()}.
 */
public final class CloudClient {

    private static final CloudClient INSTANCE = new CloudClient();

    private final ReentrantReadWriteLock sessionLock = new ReentrantReadWriteLock();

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
}
