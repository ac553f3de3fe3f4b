package jp.co.ixvano.carriermail;

/**
 * The record of the mail transfers: which phase runs, since when, and how many mails the runs have received, with
 * what the last one carried.
 */
public final class ConnectionTracker {

    /** The kinds of transfer that are recorded. */
    public enum Phase {
        SYNC
    }

    private static final ConnectionTracker INSTANCE = new ConnectionTracker();

    private Phase running;
    private long startTime;
    private long lastDuration;
    private int receivedCount;
    private Object lastPayload;

    public static ConnectionTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void begin(final Phase phase) {
        running = phase;
        startTime = System.currentTimeMillis();
    }

    public synchronized void end(final Phase phase) {
        if (running == phase) {
            lastDuration = System.currentTimeMillis() - startTime;
            running = null;
        }
    }

    /** Records mails received by the running transfer. */
    public synchronized void record(final int count, final Object payload) {
        receivedCount += count;
        lastPayload = payload;
    }
}
