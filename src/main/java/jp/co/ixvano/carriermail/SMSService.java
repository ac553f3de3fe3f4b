/*
 * Service that receives push payloads through start commands and passes them to PushDataHandler.
 * onStartCommand logs and calls LifecycleHub.beginSms. For a non-null intent it reads a byte-array
 * extra and hands it to the handler's singleton. A missing extra is ignored, and a
 * RuntimeException from handling is logged rather than propagated. Clients that bind get the
 * instance through SMSLocalBinder.
 */
package jp.co.ixvano.carriermail;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class SMSService extends Service {
    /** 空値. */
    private static final String EMPTY_TAG = "";
    /** ログ */
    private static DcmPrettyLog logger;
    static {
        try {
            // Casts the factory result to DcmPrettyLog; a MailSyncException6 during creation is
            // swallowed, leaving logger null.
            logger = (DcmPrettyLog) LogFactory.getLogger(TextDecoder.decode(5, ""));
        } catch (MailSyncException6 e) {
        }

    }

    /**
     * SMSLocalBinder.<br>
     */
    public class SMSLocalBinder
    extends Binder {
        /**
         * サービス取得.
         *
         * @return SMSService
         */
        public final SMSService getService() {
            return SMSService.this;
        }
    }
    private final IBinder binder = new SMSLocalBinder();
    @Override
    public void onCreate() {
        try {
            logger
            .printMethodEnter(
                    TextDecoder.decode(30, ""));
            super.onCreate();
            logger
            .printMethodExit(
                    TextDecoder.decode(6, ""));
        } catch (MailSyncException6 e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            logger
            .printMethodEnter(
                    StringDecoder.decode("", 54));
            super.onDestroy();
            logger
            .printMethodExit(
                    StringDecoder.decode("", 66));
        } catch (MailSyncException6 e) {
        }
    }
    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        logger
        .printMethodEnter(
                TextDecoder.decode(5, "")
                + startId);
        // Called before the null check, so it runs for every start request, even one without an
        // intent.
        LifecycleHub.beginSms();
        if (null != intent) {
            processPushData(intent);
        }
        logger
        .printMethodExit(TextDecoder.decode(-71, ""));
        // START_NOT_STICKY: after the process is killed the service is not restarted to redeliver
        // a payload.
        return START_NOT_STICKY;
    }

    /**
     * intentのデータを受け取り、ハンドラに引き渡すメソッド.
     *
     * @param intent インテント
     *
     */
    private void processPushData(final Intent intent) {
        try {
            byte[] byteData =
                    intent.getByteArrayExtra(StringDecoder.decode("", 1431));
            if (null != byteData) {
                PushDataHandler.getInstance().handle(
                        byteData);
            }
        } catch (RuntimeException e) {
            logger.error(TextDecoder.decode(29, ""), e);
        }
    }
    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }
    @Override
    public void onRebind(final Intent intent) {
    }
    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true sends binds made after a full unbind to onRebind, which here does
        // nothing.
        return true;
    }
}
