/*
 * Started, non-bindable service that handles each start command on the spot and then stops itself
 * for that start ID. A non-null intent is examined for a Uri extra; without one nothing happens.
 * With a Uri, the service either opens DownloadConflictActivity with a copy of the intent, when
 * SettingsStore reports enabled, or hands the Uri to the AttachmentDownloader singleton. When the
 * downloader refuses the Uri, a long toast shows the download conflict message.
 */
package jp.co.ixvano.carriermail.dl;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;
import android.widget.Toast;

import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.AttachmentDownloader;
import jp.co.ixvano.carriermail.NetworkException3;
import jp.co.ixvano.carriermail.DownloadConflictActivity;
import jp.co.ixvano.carriermail.SettingsStore;
import jp.co.ixvano.carriermail.ToastUtil;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * ダウンロードに関するサービスクラスです。
 */
public class DownloadService extends Service {
    /**
     * ロガー。
     */
    private static final DcmPrettyLog log;

    static {
        DcmPrettyLog logger = null;
        try {
            logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(6, ""));
        } catch (NetworkException3 e) {
        }
        log = logger;
    }

    public static final String EMPTY_KEY = "";
    
    private static final boolean VERBOSE_LOGGING = false;

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     * @see jp.co.ixvano.carriermail.dl.DownloadService#onCreate()
     */
    @Override
    public void onCreate() {
        try {
            log.printMethodEnter(StringResolver.valueOf("", -86));
            super.onCreate();
            log.printMethodExit(StringDecoder.lastIndexOf(225, ""));
        } catch (NetworkException3 e) {
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     * @see jp.co.ixvano.carriermail.dl.DownloadService#onDestroy()
     */
    @Override
    public void onDestroy() {
        try {
            log.printMethodEnter(StringResolver.valueOf("", 3));
            super.onDestroy();
            log.printMethodExit(StringDecoder.lastIndexOf(7, ""));
        } catch (NetworkException3 e) {
        }
    }

    /**
     * All work runs synchronously on the calling thread before stopSelf is called.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.printMethodEnter(StringResolver.valueOf("", 6) + startId);
        if (intent != null) {
            handleDownloadIntent(intent);
        }
        log.printMethodExit(StringResolver.valueOf("", 3));
        // stopSelf(startId) only stops the service if this is the latest start ID, so a command
        // that arrived meanwhile keeps it running.
        stopSelf(startId);
        // With START_REDELIVER_INTENT the system redelivers this intent only if the process dies
        // before stopSelf is reached for this start ID, which here means during
        // handleDownloadIntent.
        return START_REDELIVER_INTENT;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     * @see jp.co.ixvano.carriermail.dl.DownloadService#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be used through startService.
        return null;
    }

    /**
     * ダウンロード系インテントはこのない部にて制御。
     * 
     * @param intent 受け取ったインテントが流れてくる。
     */
    private final void handleDownloadIntent(Intent intent) {
        Uri uri = intent.getParcelableExtra(StringDecoder.lastIndexOf(125, ""));

        if (uri != null) {
            // When enabled, the Uri is not queued here; the decision is left to the activity,
            // which receives the whole intent.
            if (SettingsStore.getInstance().isEnabled()) {
                startDownloadActivity(intent);
            } else if (!AttachmentDownloader.getInstance().enqueue(uri)) {
                ToastUtil.showResource(R.string.alert_download_conflict_message,
                        Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * アクティビティを起動する
     * 
     * @param intent 受け取ったインテントが流れてくる。
     */
    private final void startDownloadActivity(Intent intent) {
        try {
            // The copy keeps the action, data and every extra of the received intent; only the
            // target class, flags and two extras are changed below.
            Intent start_intent = new Intent(intent);
            start_intent.setClass(this, DownloadConflictActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an Activity context, and
            // EXCLUDE_FROM_RECENTS keeps the started task out of the recent apps list.
            start_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            start_intent.putExtra(StringDecoder.lastIndexOf(5, ""), 1);
            // The cast to Parcelable selects the putExtra(String, Parcelable) overload, copying
            // one parcelable extra of the original intent under another key.
            start_intent.putExtra(StringResolver.valueOf("", 89),
                    (Parcelable) intent.getParcelableExtra(StringResolver
                            .valueOf("", 3)));
            this.startActivity(start_intent);
        } catch (NetworkException3 e) {
        }
    }
}
