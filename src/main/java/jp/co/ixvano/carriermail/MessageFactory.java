package jp.co.ixvano.carriermail;

import android.os.Environment;
import android.os.Looper;

import java.io.File;

/**
 * メール処理の前提条件（スレッド、保存先、メールボックスの状態）の確認
 */
public final class MessageFactory {

    private MessageFactory() {
    }

    /** 呼び出し元がメインスレッドか */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 呼び出し元のスレッドが Looper を持つか（Handler を作れるか） */
    public static boolean hasLooper() {
        return Looper.myLooper() != null;
    }

    /** パスが存在するか */
    public static boolean isValidAddress(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** 送信処理がメールボックスを使えない状態にしているか */
    public static boolean isMailboxLocked() {
        return AlarmScheduler.getState() == AlarmScheduler.State.BLOCKED;
    }

    /** 現在のアカウントの、番号 slot のメールストア（無ければ null） */
    public static MailStore getProvider(int slot) {
        try {
            AccountManager3 manager = AccountManager3.requireInstance();
            Account3 session = manager == null ? null : manager.currentSession();
            MailStore4 store = session == null ? null : session.getStore(slot);
            return store instanceof MailStore ? (MailStore) store : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** 外部ストレージを読み書きできるか */
    public static boolean isServiceEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** メール 1 件の処理で起きたエラーの結果コード（保存先が無ければ 11007） */
    public static int checkAccountErrorCode(int result, String title, int accountId) {
        return (result == 11003 && !isServiceEnabled()) ? 11007 : result;
    }

    /** 対象 1 件の処理で起きたエラーの結果コード（保存先が無ければ 11007） */
    public static int resolveErrorCode(int result, String target) {
        return (result == 11003 && !isServiceEnabled()) ? 11007 : result;
    }
}
