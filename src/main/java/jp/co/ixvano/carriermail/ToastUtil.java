/*
 * Shows toast messages from any thread, keeping one current Toast and the last shown text in
 * static fields. On the main thread, showText and showResource either build a new Toast or, when
 * the text equals the last one, reuse the current Toast with the new duration and text. From other
 * threads the same work is posted to a Handler on the main looper. Text and resource calls share
 * lastText, so a resource whose string equals the last text also reuses the toast.
 */
package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

// トースト表示ユーティリティ
public class ToastUtil
{
    // コンストラクタ
    private ToastUtil()
    {
        return;
    }

    // 表示時間：短
    public static final int LENGTH_SHORT      = 0;

    // 表示時間：長
    public static final int LENGTH_LONG       = 1;

    // ロガー
    private static final Logger logger   = LogFactory.getLogger(StringDecoder.lastIndexOf(33,""));

    // メインスレッドでの処理
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // 最後に表示したトースト
    private static Toast currentToast = null;

    // 最後に表示したテキスト
    private static String lastText    = null;

    // 表示
    public static synchronized void showText(final CharSequence text, final int duration) {
        // The caller counts as the main thread when it is the thread of the handler's main looper;
        // only then is the Toast touched directly.
        if (Thread.currentThread()==handler.getLooper().getThread()) {
            // メインスレッドでの実行
            if (isTextChanged(text)) {
                currentToast = Toast.makeText(AppContext.getContext(), text, duration);
            } else {
                currentToast.setDuration(duration);
                currentToast.setText(text);
            }
            logger.debug(StringDecoder.lastIndexOf(64,""));
            currentToast.show();
        } else {
            // 非UIスレッドでの実行
            logger.debug(StringDecoder.lastIndexOf(1053,""));
            // The change check runs when the runnable executes, so it compares against whatever
            // was last shown by that time.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isTextChanged(text)) {
                        setCurrentToast(Toast.makeText(AppContext.getContext(), text, duration));
                    } else {
                        getCurrentToast().setDuration(duration);
                        getCurrentToast().setText(text);
                    }
                    logger.debug(StringResolver.valueOf("",36));
                    getCurrentToast().show();
                }
            });
        }
    }

    // 表示
    public static synchronized void showResource(final int resId, final int duration)
    {
        try {
        if (Thread.currentThread()==handler.getLooper().getThread()) {

            // メインスレッドでの実行
            if (isResourceChanged(resId)) {
                currentToast = Toast.makeText(AppContext.getContext(), resId, duration);
            } else {
                currentToast.setDuration(duration);
                currentToast.setText(resId);
            }
            logger.debug(StringDecoder.lastIndexOf(24,""));
            currentToast.show();

        } else {

            // 非UIスレッドでの実行
            logger.debug(StringDecoder.lastIndexOf(2013,""));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isResourceChanged(resId)) {
                        setCurrentToast(Toast.makeText(AppContext.getContext(), resId, duration));
                    } else {
                        getCurrentToast().setDuration(duration);
                        getCurrentToast().setText(resId);
                    }
                    logger.debug(StringDecoder.lastIndexOf(77,""));
                    getCurrentToast().show();
                }
            });
        }
        } catch (ToastException ex) { }
    }

    // 表示
    public static void showResource(final int resId)
    {
        // Shorthand that shows the resource with LENGTH_SHORT.
        try { showResource(resId, LENGTH_SHORT); } catch (ToastException ex) { }
    }

    // キャンセル
    public static synchronized void cancel() {
        try {
        logger.debug(StringDecoder.lastIndexOf(1887,""));
        // Dropping the reference makes the next change check report a change, so the following
        // show builds a new Toast.
        currentToast = null;
        } catch (ToastException ex) { }
    }

    // テキストの変更有無を判定し、記録
    private static boolean isTextChanged(final CharSequence text) {
        boolean ret = false;

        // With no current toast or recorded text, the call always counts as a change; e.g. after
        // "Saved", a new "Saved" returns false and keeps the toast, while "Failed" returns true
        // and is recorded.
        if (currentToast!=null && lastText!=null) {
            if (!text.toString().equals(lastText.toString())) {
                ret = true;
                lastText = text.toString();
            } else {
                ret = false;
            }
        } else {
            ret = true;
            lastText = text.toString();
        }

        return ret;
    }

    // リソース文字列の変更有無を判定し、記録
    private static boolean isResourceChanged(final int resId)
    {
        boolean ret = false;
        try {

        // The resource is turned into its string so it can be compared with text shown through
        // showText as well.
        String x = AppContext.getContext().getString(resId);

        if (currentToast!=null && lastText!=null) {
            if (!x.equals(lastText.toString())) {
                ret = true;
                lastText = x;
            } else{
                ret = false;
            }
        } else {
            ret = true;
            lastText = x;
        }

        } catch (ToastException ex) { }
        return ret;
    }

    // 最後に表示したトーストを取得
    public static Toast getCurrentToast()
    {
        return currentToast;
    }

    // 最後に表示したトーストを設定
    public static Toast setCurrentToast(final Toast toast)
    {
        Toast retv = null;
        try { retv = currentToast = toast; } catch (ToastException ex) { }
        return retv;
    }

    // ロガーを取得
    public static Logger getLogger()
    {
        return logger;
    }
}
