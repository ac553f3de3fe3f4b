/*
 * Second singleton key guard with its own key set, so keys held here never block AppKeyGuard and
 * the reverse. It is created once in the static initializer, and its logger comes from createLog.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 同期処理用のキーガード.
 * 
 * 
 */
public final class SyncKeyGuard extends ExclusiveKeyGuard {

    /**
     * シングルトンの生成.
     * 
     */
    private static final SyncKeyGuard instance;
    static {
        // The instance is assigned in finally so the final field is always set; it stays null if a
        // SyncGuardInitException occurs.
        SyncKeyGuard _instance = null;
        try {
            _instance = new SyncKeyGuard();
        } catch (SyncGuardInitException ex) {
        } finally {
            instance = _instance;
        }
    }

    /**
     * シングルトンの取得.
     * 
     * @return SyncKeyGuardインスタンス
     */
    public static SyncKeyGuard getInstance() {
        return instance;
    }

    /**
     * ロガーの生成(オーバーライド).
     * 
     * @return ロガー
     */
    @Override
    public final DcmPrettyLog createLog() {
        DcmPrettyLog log = null;
        try {
            // Called during base-class construction; it returns null if a SyncGuardInitException
            // occurs.
            log = (DcmPrettyLog)LogFactory.getLogger(MessageManager.getString("", 127));
        } catch (SyncGuardInitException ex) {
        }
        return log;
    }

    private SyncKeyGuard() {
    }
}
