/*
 * Singleton key guard for app keys. It is built once in the static initializer, and its logger
 * comes from createLog, which the base-class initializer calls during construction. isCurrentApp
 * compares a key with RecipientSource's current app key.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * アプリ単位のキーガード.
 * 
 * 
 */
public final class AppKeyGuard extends ExclusiveKeyGuard {

    /**
     * シングルトンの生成.
     * 
     */
    private static final AppKeyGuard instance;
    static {
        // The instance is assigned in finally so the final field is always set; it stays null if a
        // KeyGuardInitException occurs.
        AppKeyGuard _instance = null;
        try {
            _instance = new AppKeyGuard();
        } catch (KeyGuardInitException ex) {
        } finally {
            instance = _instance;
        }
    }

    /**
     * シングルトンの取得.
     * 
     * @return AppKeyGuardインスタンス
     */
    public static AppKeyGuard getInstance() {
        return instance;
    }

    /**
     * ロガーの生成(オーバーライド).
     * 
     * @return ロガー
     */
    @Override
    public final DcmPrettyLog createLog() {
        // Called from the base-class instance initializer before this class's constructor body
        // runs; it returns null if a KeyGuardInitException occurs.
        DcmPrettyLog log = null;
        try {
            log = LogFactory.getLogger(StringTable.getString(-10, ""));
        } catch (KeyGuardInitException ex) {
        }
        return log;
    }

    /**
     * 指定アプリが現在のアプリであるか.
     * 
     * @param key アプリ
     * @return 現在のアプリと一致した場合にtrue
     */
    public boolean isCurrentApp(final String key) {
        boolean same = false;
        // A null key gives false without querying the current app key.
        if (key != null) {
            same = key.equals(RecipientSource.getCurrentAppKey());
        }
        return same;
    }

    private AppKeyGuard() {
    }
}
