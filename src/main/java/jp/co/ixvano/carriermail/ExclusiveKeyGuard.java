/*
 * Mutual exclusion by string key. Threads mark a key active with acquire and clear it with
 * release, and other threads can block in awaitRelease until the key is free. The active-key set
 * is guarded by one ReentrantLock, and a single Condition is signalled on every release so each
 * waiter rechecks its own key. acquire never blocks: adding a key already held changes nothing, so
 * one release frees it no matter how many times it was acquired. Subclasses supply the logger
 * through createLog.
 */
package jp.co.ixvano.carriermail;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 複数のキーについて排他制御を行う.
 * 
 * 
 */
public abstract class ExclusiveKeyGuard {

    /**
     * デバッグモードフラグ.
     * 
     */
    public static final boolean DEBUG = false;

    /**
     * Set from createLog in the instance initializer, so it is whatever the subclass returns,
     * possibly null.
     */
    public final DcmPrettyLog log;

    /**
     * 使用中キー.
     * 
     */
    private final Set<String> activeKeys = new HashSet<String>(1);

    /**
     * 排他ロック.
     * 
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * 排他ロック通知.
     * 
     */
    private final Condition released;

    /**
     * 現在のキー.
     * 
     */
    private String currentKey;

    /**
     * 必須オーバーライド.<br/>
     * ロガーを生成.
     * 
     * @return ロガー
     */
    public abstract DcmPrettyLog createLog();

    {
        // This initializer runs before any subclass constructor body, so createLog runs on a
        // partly built object.
        log = createLog();
        released = lock.newCondition();
    }

    /**
     * 指定キーがロックされているかいないか.
     * 
     * @param key 検索するキー
     * @return ロックされていたらtrue・指定キーがnullならfalse
     */
    public boolean isHeld(final String key) {
        boolean isHeld = false;
        if (key != null) {
            // The lock is reentrant, so awaitRelease can call this method while already holding
            // it.
            lock.lock();
            try {
                isHeld = activeKeys.contains(key);
            } finally {
                lock.unlock();
            }
        }
        return isHeld;
    }

    /**
     * 指定キーがロックされているかいないかチェックし、ロックされていれば解除を待機.
     * 
     * @param key 検索するキー
     */
    public void awaitRelease(final String key) {
        if (key != null) {
            lock.lock();
            try {
                // The loop rechecks after each wake-up, because signalAll wakes waiters for every
                // key and the condition can also wake without a signal.
                while (isHeld(key)) {
                    currentKey = key;
                    try {
                        // await releases the lock while waiting and takes it back before
                        // returning.
                        released.await();
                    } catch (InterruptedException ex) {
                        // An interrupt is logged and the loop keeps waiting, so interruption does
                        // not end the wait.
                        log.error(StringTable.getString(3591, ""), ex);
                    } finally {
                        currentKey = null;
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * キーをロック状態にする.
     * 
     * @param key ロックにするキー
     */
    public void acquire(final String key) {
        if (key != null) {
            lock.lock();
            try {
                activeKeys.add(key);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * ロック状態をリリースする.
     * 
     * @param key ロック状態をリリースするキー
     */
    public void release(final String key) {
        if (key != null) {
            lock.lock();
            try {
                activeKeys.remove(key);
                // Every waiter is woken because a single Condition serves all keys.
                released.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 全てのキーをリリースし、待機状態の通知.
     * 
     */
    public void releaseAll() {
        lock.lock();
        try {
            // Clears every key at once and wakes all waiters, so every awaitRelease call returns.
            activeKeys.clear();
            released.signalAll();
        } finally {
            lock.unlock();
        }

    }
}
