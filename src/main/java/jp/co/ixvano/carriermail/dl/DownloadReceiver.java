/*
 * Receives download-related broadcasts and dispatches on the intent action, logging method entry
 * and exit around the dispatch. One action deletes the mail part database through MailPartStore.
 * Three actions each read a key from a string extra and pass it to the DownloadController
 * singleton as done, error or cancel. One more action is only logged, and any other action is
 * logged together with its action text.
 */
package jp.co.ixvano.carriermail.dl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.ContentException2;
import jp.co.ixvano.carriermail.DownloadController;
import jp.co.ixvano.carriermail.MailPartStore;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * ダウンロードに関する通知を受信するレシーバです。
 */
public class DownloadReceiver extends BroadcastReceiver {
    /**
     * ロガー。
     */
    private static final DcmPrettyLog log;

    static {
        DcmPrettyLog logger = null;
        try {
            logger = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", -81));
        } catch (ContentException2 e) {
        }
        log = logger;
    }

    public static final String EMPTY_KEY_A = "";

    public static final String EMPTY_KEY_B = "";

    public static final String EMPTY_KEY_C = "";

    public static final String EMPTY_KEY_D = "";

    public static final String EMPTY_KEY_E = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        log.printMethodEnter(StringDecoder.lastIndexOf(171, ""));
        // The action can be null; each test calls equals on the resolved constant, never on the
        // action, so a null action reaches the final else branch instead of throwing.
        String action = intent.getAction();
        if (StringDecoder.lastIndexOf(2805, "").equals(action)) {
            log.printBranchPoint(StringResolver.valueOf("", 15));
            MailPartStore.deleteDatabase();
        } else if (StringResolver.valueOf("", 156).equals(action)) {
            log.printBranchPoint(StringDecoder.lastIndexOf(3, ""));
            String key = intent.getStringExtra(StringDecoder.lastIndexOf(5, ""));
            // An intent without the key extra is dropped here, so the controller is only ever
            // called with a non-null key; the same holds for the error and cancel branches below.
            if (key != null) {
                DownloadController.getInstance().handleDownloadDone(key);
            }
        } else if (StringDecoder.lastIndexOf(1947, "").equals(action)) {
            log.printBranchPoint(StringResolver.valueOf("", 1665));
            String key = intent.getStringExtra(StringDecoder.lastIndexOf(-7, ""));
            if (key != null) {
                DownloadController.getInstance().handleDownloadError(key);
            }
        } else if (StringResolver.valueOf("", 4).equals(action)) {
            log.printBranchPoint(StringResolver.valueOf("", 30));
            String key = intent.getStringExtra(StringResolver.valueOf("", 135));
            if (key != null) {
                DownloadController.getInstance().handleDownloadCancel(key);
            }
        } else if (StringResolver.valueOf("", 3355).equals(action)) {
            log.printBranchPoint(StringResolver.valueOf("", 2679));
        } else {
            // String concatenation turns a null action into the text "null", so the log line is
            // still written.
            log.printBranchPoint(StringDecoder.lastIndexOf(5, "") + action + "");
        }
        log.printMethodExit(StringDecoder.lastIndexOf(38, ""));
    }
}
