/*
 * Shows a mask layout that swallows every touch while the fragment is resumed, and keeps track of
 * at most one dialog opened through DialogLauncher. onResume installs a touch listener on
 * mask_layout that consumes all events, and onPause removes it. setMaskVisible switches the mask
 * between VISIBLE and GONE and logs each switch. The dialog field is the only record of an open
 * dialog: the two show methods fill it only while it is null, dismissDialog and clearDialog empty
 * it, and isDialogShowing reads it. A dialog that closes without either of those calls leaves the
 * field set, so later show calls only log a warning.
 */
package jp.co.ixvano.carriermail;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * マスクレイアウトを表示するフラグメントです<BR>
 * ダイアログの表示状態も保持します。
 */
public class MaskFragment extends Fragment {
    
    private static final boolean DEBUG = false;
    
    // ロガー
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringStore.lastIndexOf(9,
            ""));
    
    /**
     * マスク時の処理を行うコールバックイベントリスナーです
     */
    public static interface MaskListener {
        
        /**
         * マスク表示状態が変更された時に呼び出されます
         * 
         * @param isVisible
         *            trueの場合、マスクは可視。falseの場合は不可視
         * 
         */
        void onVisibilityChanged(boolean isVisible);
        
    }
    
    // マスク制御用リスナー
    private MaskListener listener = null;
    
    // 表示しているダイアログ
    private BaseDialogFragment3 dialog = null;
    
    /*
     * Viewクラス生成処理
     * 
     * @param inflater LayoutInflaterオブジェクト
     * @param container ViewGroupオブジェクト
     * @param savedInstanceState 前回保存した時のオブジェクト
     * @return 生成したView(例外時はnull)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the container adds the view itself; null is returned only when
        // MaskGuardException is caught.
        try {
            // MaskLayoutを生成
            return inflater.inflate(R.layout.mask_layout, container, false);
        } catch (MaskGuardException e) {
        }
        return null;
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        try {
            // super.onResume runs first; getView() is only available once onCreateView has
            // returned a view.
            super.onResume();
            // マスクへのタッチイベントをすべて消費する
            getView().findViewById(R.id.mask_layout).setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true marks each event as consumed, so taps never reach views lying
                    // under the mask.
                    return true;
                }
            });
        } catch (MaskGuardException e) {
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        try {
            // Clearing the listener while paused restores default touch handling for the mask
            // view.
            super.onPause();
            // Viewのイベントの処理をデフォルトにする
            getView().findViewById(R.id.mask_layout).setOnTouchListener(null);
        } catch (MaskGuardException e) {
        }
    }
    
    /**
     * マスクの表示有無を設定します <BR>
     * 
     * @param isVisible
     *            trueの場合、マスクは可視。falseの場合は不可視
     */
    public final void setMaskVisible(boolean isVisible) {
        
        // Needs the fragment's view to exist; the null check covers a view tree without
        // mask_layout. GONE also removes the mask from layout, unlike INVISIBLE.
        View targetView = getView().findViewById(R.id.mask_layout);
        if (targetView != null) {
            if (isVisible) {
                logger.trace(StringStore.lastIndexOf(60, ""));
                targetView.setVisibility(View.VISIBLE);
            } else {
                logger.trace(TextStore.valueOf("", 161));
                targetView.setVisibility(View.GONE);
            }
        }
        
    }
    
    /**
     * マスク制御用のリスナーを設定します<BR>
     * <BR>
     * 
     * @param mListener
     *            MaskListener
     */
    public final void setListener(MaskListener mListener) {
        try {
            // The listener is only stored and returned by getListener; setMaskVisible does not
            // notify it.
            this.listener = mListener;
        } catch (MaskGuardException e) {
        }
    }
    
    /**
     * リスナーを取得します<BR>
     * <BR>
     * 
     * @return MaskListener
     */
    public final MaskListener getListener() {
        return listener;
    }
    
    /*
     * ダイアログ関連の処理
     */
    /**
     * ダイアログを表示する
     * 
     * @param kind
     *            ダイアログの種別
     */
    public void showDialogById(int kind) {
        try {
            // 表示していなければ、ダイアログを表示する
            if (dialog == null) {
                // The launcher's return value becomes the open-dialog record, so a second call
                // before dismissDialog or clearDialog is refused with a warning.
                dialog = DialogLauncher.show(this, kind);
            } else {
                logger.warn(StringStore.lastIndexOf(95, ""));
            }
        } catch (MaskGuardException e) {
        }
    }
    
    /**
     * ダイアログを表示する
     * 
     * @param params
     *            ダイアログのパラメータ情報
     */
    public void showDialog(DialogParams params) {
        try {
            if (dialog == null) {
                // Same single-dialog rule as showDialogById, but the dialog is built from a
                // parameter object instead of a kind id.
                dialog = DialogLauncher.show(this, params);
            } else {
                // ダイアログが既に表示されている場合
                logger.warn(TextStore.valueOf("", 5));
            }
        } catch (MaskGuardException e) {
        }
    }
    
    /**
     * ダイアログを破棄します<BR>
     * 
     * @return boolean ダイアログを破棄した場合、true
     */
    public boolean dismissDialog() {
        boolean dismissed = false;
        try {
            // ダイアログを表示していれば
            if (dialog != null) {
                // Dismiss first, then forget the reference so the next show call can open a new
                // dialog; the method returns true only when a dialog was held.
                dialog.dismiss();
                dialog = null;
                dismissed = true;
            }
        } catch (MaskGuardException e) {
        }
        return dismissed;
    }
    
    /**
     * ダイアログが表示中かどうかを調べる
     * 
     * @return true: 表示,false: 非表示
     */
    public boolean isDialogShowing() {
        // Reports the stored reference only, not whether the dialog window is actually on screen.
        return dialog != null;
    }
    
    /**
     * dialogを保持する変数を初期化する
     */
    public void clearDialog() {
        try {
            // Forgets the dialog without dismissing it, for a dialog that has already closed by
            // other means.
            dialog = null;
        } catch (MaskGuardException e) {
        }
    }
    
}
