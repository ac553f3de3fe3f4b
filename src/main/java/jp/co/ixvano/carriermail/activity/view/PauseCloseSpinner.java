package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * アクションバーのスピナー。画面が止まるときや操作を禁じるときに、開いているドロップダウンを閉じられる。
 */
public class PauseCloseSpinner extends Spinner {

    public PauseCloseSpinner(Context context) {
        super(context);
    }

    public PauseCloseSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PauseCloseSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 開いているドロップダウンを閉じる（Spinner はウィンドウから外れるときにポップアップを閉じる） */
    public void closeDropDown() {
        if (isAttachedToWindow()) {
            onDetachedFromWindow();
            onAttachedToWindow();
        }
    }

    public void dismissDropDown() {
        closeDropDown();
    }
}
