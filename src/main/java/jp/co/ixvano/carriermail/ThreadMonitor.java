package jp.co.ixvano.carriermail;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 実行中の処理スレッドをその種別とともに登録しておく.
 */
public final class ThreadMonitor {

    /** スレッドの種別 */
    public enum Kind {
        WORKER, READ, SEND
    }

    private static final ThreadMonitor INSTANCE = new ThreadMonitor();

    private final ConcurrentHashMap<Thread, Kind> threads = new ConcurrentHashMap<Thread, Kind>();

    private ThreadMonitor() {
    }

    public static ThreadMonitor getInstance() {
        return INSTANCE;
    }

    public void register(Thread thread, Kind kind) {
        threads.put(thread, kind);
    }

    public void unregister(Thread thread) {
        threads.remove(thread);
    }
}
