/*
 * Shows a dialog with either a spinning indicator or a progress bar with a message, built from the
 * progress_dialog layout. The message, max, progress and display-mode setters always store the
 * value in a field and push it to the views only once onCreate has inflated them; onCreate then
 * applies the stored values, so they may be called before or after the dialog is shown. The max
 * and progress getters prefer the live ProgressBar and fall back to the fields.
 */
package jp.co.ixvano.carriermail;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * プログレスダイアログ表示用クラス
 *
 */
public class ProgressDialog2 extends AlertDialog{

    /**
     * Assigned in each constructor.
     */
    private final DcmPrettyLog log;
    /** スピンプログレスバー表示用レイアウト. */
    private LinearLayout spineLayout = null;
    /** プログレスバー表示用レイアウト. */
    private LinearLayout barLayout = null;
    /** メッセージテキスト表示用ビュー. */
    private TextView messageView = null;
    /** プログレスバー. */
    private ProgressBar progressBar;
    /** 表示するメッセージ. */
    private String message = null;
    /** プログレスバーのMax値. */
    private int max = 0;
    /** プログレスバーの値. */
    private int progress = 0;
    /** 表示モード(回転型のスピン or バー). */
    private int displayMode = 0;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public ProgressDialog2(final Context context) {
        super(context);
        log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 4));
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param theme テーマ
     */
    public ProgressDialog2(final Context context, final int theme) {
        super(context, theme);
        log = (DcmPrettyLog) LogFactory.getLogger(TextResolver.lastIndexOf(6, ""));
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            log.printMethodEnter(StringResolver.valueOf("", 2989));
            //レイアウトクラスを取得
            final LayoutInflater li = LayoutInflater.from(getContext());

            //レイアウトからViewを生成
            final View vw = li.inflate(R.layout.progress_dialog, null);

            //各種ビュー設定
            this.spineLayout = (LinearLayout) vw.findViewById(R.id.spine_layout);
            this.barLayout = (LinearLayout) vw.findViewById(R.id.bar_layout);
            // The message and the bar are looked up inside barLayout, so the message is visible
            // only in display mode 1.
            this.messageView = (TextView) barLayout.findViewById(R.id.message);
            // Applies values that the setters stored before the views existed.
            this.messageView.setText(message);
            this.progressBar = (ProgressBar) barLayout.findViewById(R.id.progress);
            this.progressBar.setMax(max);
            this.progressBar.setProgress(progress);

            //表示モード設定
            this.setDisplayMode(displayMode);

            //ダイアログのviewをセット
            setView(vw);
            
            // setView runs before super.onCreate so the view is in place when AlertDialog sets up
            // its content.
            super.onCreate(savedInstanceState);
            log.printMethodExit(TextResolver.lastIndexOf(150, ""));
        } catch (ProgressGuardException e) {
            return;
		}
    }

    /**
     * メッセージの表示.
     * @param message 表示するメッセージ
     */
    @Override
    public void setMessage(final CharSequence message) {
        log.printMethodEnter(StringResolver.valueOf("", 4));
        
        // Before onCreate messageView is null and the text is only stored; null or empty text
        // clears the view.
        if (messageView != null) {
            if (TextUtils.isEmpty(message)) {
                messageView.setText("");
            } else {
                messageView.setText(message);
            }
        }
        //メッセージの設定.
        this.message = String.valueOf(message);
        log.printMethodExit(TextResolver.lastIndexOf(333, ""));
    }
    
    /**
     * MAX値設定.
     * @param max 最大値
     */
    public void setMax(final int max) {
        log.printMethodEnter(TextResolver.lastIndexOf(299, ""));
        // Before onCreate only the field changes and onCreate applies it to the bar.
        if (progressBar != null) {
            this.progressBar.setMax(max);
        }
        this.max = max;
        log.printMethodExit(TextResolver.lastIndexOf(5, ""));
    }

    /**
     * MAX値取得.
     * @return MAX値
     */
    public int getMax() {
        log.printMethodEnter(StringResolver.valueOf("", 27));
        int now = this.max;
        if (progressBar != null) {
            // Once the bar exists its own value wins over the field.
            now = this.progressBar.getMax();
        }
        log.printMethodExit(TextResolver.lastIndexOf(3, ""));
        return now;
    }

    /**
     * 進捗値取得.
     * @return 進捗値
     */
    public int getProgress() {
        log.printMethodEnter(TextResolver.lastIndexOf(6, ""));
        int now = this.progress;
        if (progressBar != null) {
            // ProgressBar clamps progress to its range: after onCreate, setMax(100) then
            // setProgress(150) makes this return 100 while the field holds 150.
            now = this.progressBar.getProgress();
        }
        log.printMethodExit(StringResolver.valueOf("", 4));
        return now;
    }
    
    /**
     * 進捗値設定.
     * @param progress 現在の進捗値
     */
    public void setProgress(final int progress) {
        log.printMethodEnter(TextResolver.lastIndexOf(13, ""));
        if (progressBar != null) {
            this.progressBar.setProgress(progress);
        }
        this.progress = progress;
        log.printMethodExit(TextResolver.lastIndexOf(-6, ""));
    }

    /**
     * 表示モード設定.
     * @param displayMode 表示モード
     */
    public void setDisplayMode(final int displayMode) {
        log.printMethodEnter(StringResolver.valueOf("", 147));
        // Visibility changes only once both layouts exist; setDisplayMode(1) before the dialog is
        // shown is stored and applied in onCreate. Mode 1 shows the bar, any other value the
        // spinner.
        if (spineLayout != null && barLayout != null) {
            if(displayMode == 1) {
                this.spineLayout.setVisibility(View.GONE);
                this.barLayout.setVisibility(View.VISIBLE);
            } else {
                this.spineLayout.setVisibility(View.VISIBLE);
                this.barLayout.setVisibility(View.GONE);
            }
        }
        this.displayMode = displayMode;
        log.printMethodExit(TextResolver.lastIndexOf(-65, ""));
    }

    /**
     * 表示モード取得.
     * @return 表示モード
     */
    public int getDisplayMode(){
        // Returns the stored mode rather than reading the views' visibility.
        int ret = 0;
        try {
            log.printMethodEnter(TextResolver.lastIndexOf(4, ""));
            log.printMethodExit(TextResolver.lastIndexOf(6, ""));
            ret = this.displayMode;
        } catch (ProgressGuardException e) {}
        return ret;
    }
}
