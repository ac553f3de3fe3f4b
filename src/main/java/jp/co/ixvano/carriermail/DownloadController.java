package jp.co.ixvano.carriermail;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps track of the downloads under way, each under a key: its progress, how it ended (done, failed with a
 * {@link Result}, cancelled) and what it delivered. A running download attaches a {@link Callback}, which is asked to
 * stop when the download is cancelled.
 */
public class DownloadController {

    public enum Result {
        FAILED, NETWORK_UNAVAILABLE, INSUFFICIENT_STORAGE, CONNECTION_FAILED, UNSUPPORTED_TYPE, ACCESS_DENIED,
        ARCHIVE_REJECTED
    }

    public enum State {
        WAITING, RUNNING, DONE, FAILED, CANCELLED
    }

    /** A running download. */
    public interface Callback {
        void onStop(String key);
    }

    /** What is known of one download. */
    public static final class Entry {
        public State state = State.WAITING;
        public long progress;
        public long total;
        public Uri uri;
        public Result result;
        public DeliveryKind kind;
        public final List<Attachment> items = new ArrayList<Attachment>();
    }

    private static final DownloadController INSTANCE = new DownloadController();

    private final AtomicInteger counter = new AtomicInteger();
    private final Map<String, Callback> callbacks = new HashMap<String, Callback>();
    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    public static DownloadController getInstance() {
        return INSTANCE;
    }

    public String newKey() {
        return Integer.toString(counter.incrementAndGet());
    }

    private synchronized Entry entry(String key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry();
            entries.put(key, entry);
        }
        return entry;
    }

    public synchronized Entry get(String key) {
        return entries.get(key);
    }

    /** Attaches the running download to the key (null: detaches it). */
    public synchronized void attach(String key, Callback callback) {
        if (callback == null) callbacks.remove(key);
        else callbacks.put(key, callback);
    }

    public synchronized void start(String key) {
        entry(key).state = State.RUNNING;
    }

    public synchronized void setProgress(String key, long progress, long total) {
        Entry entry = entry(key);
        entry.progress = progress;
        entry.total = total;
    }

    public synchronized void fail(String key, Uri uri, Result result) {
        Entry entry = entry(key);
        entry.state = State.FAILED;
        entry.uri = uri;
        entry.result = result;
    }

    /** The download was stopped from inside. */
    public synchronized void abort(String key) {
        entry(key).state = State.CANCELLED;
    }

    /** Records what a download delivered, under the key of its group. */
    public synchronized void dispatch(String groupKey, DeliveryKind kind, Attachment[] items) {
        Entry entry = entry(groupKey);
        entry.state = State.DONE;
        entry.kind = kind;
        if (items != null) {
            for (Attachment item : items) entry.items.add(item);
        }
    }

    /** The user has seen the finished download: forgets it. */
    public synchronized void handleDownloadDone(String key) {
        entries.remove(key);
    }

    /** The user has seen the failed download: forgets it. */
    public synchronized void handleDownloadError(String key) {
        entries.remove(key);
    }

    /** The user cancels the download: asks the running download to stop. */
    public void handleDownloadCancel(String key) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(key);
            entry(key).state = State.CANCELLED;
        }
        if (callback != null) {
            callback.onStop(key);
        }
    }
}
