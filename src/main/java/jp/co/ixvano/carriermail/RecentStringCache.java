/*
 * Process-wide singleton that keeps recent strings in a thread-safe list and drops a given one
 * 1500 ms after removeLater is called, by posting an ExpiringRemover to a Handler. add appends the
 * value and saves it through AccountStore2. removeLater schedules the removal and then calls
 * updateRecent. contains and getSnapshot read the list without any lock. The list can hold
 * duplicates, and each scheduled removal takes out only one occurrence.
 */
package jp.co.ixvano.carriermail;

import android.os.Handler;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 文字列を保持し、指定されたものを一定時間後に削除する.
 */
public final class RecentStringCache {
    /**
     * デバッグ.
     */
    private static final boolean DEBUG = false;
    /**
     * ロガー.
     */
    private static final DcmPrettyLog LOG;

    /**
     * 遅延削除のミリ秒.
     */
    private static final int DELAY_MS = 1500;

    /**
     * 遅延削除の{@link Handler}.
     */
    private Handler handler = new Handler();
    /**
     * キャッシュした値.
     */
    private final CopyOnWriteArrayList<String> entries =
            new CopyOnWriteArrayList<String>();

    /**
     * インスタンス.
     */
    private static final RecentStringCache INSTANCE;

    static {
        try {
            LOG = (DcmPrettyLog) LogFactory.getLogger(Utils.lastIndexOf(123, ""));
            // The constructor runs here, so the handler field is bound to the Looper of whichever
            // thread first loads this class; Handler() throws if that thread has no Looper.
            INSTANCE = new RecentStringCache();
        } catch (LogException ex) {
            // Throwing from a static initializer fails class initialization, so every later use of
            // the class fails with NoClassDefFoundError.
            throw ex;
        }
    }

    /**
     * コンストラクタ.
     */
    private RecentStringCache() {
    }

    /**
     * このクラスのインスタンスを返す.
     * @return {@link RecentStringCache}
     */
    public static RecentStringCache getInstance() {
        return INSTANCE;
    }

    /**
     * 保持しているか.
     * @param sid 値
     * @return 保持しているか
     */
    public boolean contains(String sid) {
        try {
            // Null is never stored by add, so a null argument returns false without searching.
            return sid != null && entries.contains(sid);
        } catch (LogException ex) {
            // ignore
        }

        return false;
    }

    /**
     * 保持している値の変更不可なビューを返す.
     * @return 保持している値
     */
    public Collection<String> getSnapshot() {
        try {
            // The wrapper is a live view, not a copy; an iterator over it sees the list as it was
            // when that iterator was made.
            return Collections.unmodifiableCollection(entries);
        } catch (LogException ex) {
            // ignore
        }

        return null;
    }

    /**
     * 保持するキャッシュに追加する.<br>
     * null は無視される.
     * @param sid 値
     */
    public final void add(String sid) {
        if (sid != null) {
            // Duplicates are kept: adding "a" twice and calling removeLater("a") once leaves one
            // "a" in the list.
            entries.add(sid);
            AccountStore2.getInstance().saveRecent(sid);
        }
    }

    /**
     * 指定した値を一定時間後に削除する.
     * @param sid 値
     */
    public final void removeLater(String sid) {
        try {
            // The removal is posted even for a null value, and updateRecent still runs; the
            // remover itself skips null.
            handler.postDelayed(new ExpiringRemover(sid), DELAY_MS);
            AccountStore2.getInstance().updateRecent();
        } catch (LogException ex) {
            // ignore
        }
    }

    /**
     * 指定した値を削除する.
     */
    private class ExpiringRemover implements Runnable {
        /**
         * 削除対象の文字列.
         */
        private String key = null;

        /**
         * コンストラクタ.
         * @param key 削除対象の文字列
         */
        public ExpiringRemover(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            try {
                if (key != null) {
                    // CopyOnWriteArrayList.remove drops only the first matching element, and it
                    // does nothing if the value is already gone.
                    entries.remove(key);
                }
            } catch (LogException ex) {
                // ignore
            }
        }
    }
}
