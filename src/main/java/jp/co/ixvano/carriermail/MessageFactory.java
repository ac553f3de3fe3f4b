package jp.co.ixvano.carriermail;

import android.os.Looper;

/**
 * メール処理の前提条件（スレッド、メールストア）の確認
 */
public final class MessageFactory {

    private MessageFactory() {
    }

    /** 呼び出し元のスレッドが Looper を持つか（Handler を作れるか） */
    public static boolean hasLooper() {
        return Looper.myLooper() != null;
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
}
