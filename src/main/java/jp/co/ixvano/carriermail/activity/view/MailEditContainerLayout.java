/*
 * A LinearLayout that infers soft-keyboard visibility from the height its parent offers and
 * reports changes to a KeyboardListener. Each onMeasure compares the offered height with the
 * previous one. When the height changed, it tests the new height against two thirds of the display
 * height and treats a taller area as keyboard hidden and a shorter one as shown. Callbacks are
 * posted to the view's Handler, while keyboardShown is updated at once. A change of screen
 * orientation forces a callback even when the inferred state is unchanged.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import jp.co.ixvano.carriermail.ContainerException;
import jp.co.ixvano.carriermail.StringDecoder;

/**
 * メールエディットのコンテナ.
 *
 */
public class MailEditContainerLayout extends LinearLayout {
    /**
     * キーボードの表示状態変更イベント.
     */
    public interface KeyboardListener {
        /**
         * ソフトウェアキーボードが表示された.
         */
        void onKeyboardShown();

        /**
         * ソフトウェアキーボードが消された.
         */
        void onKeyboardHidden();
    }

    /** キーボード表示状態変更リスナー. */
    private KeyboardListener listener;

    /** キーボードが表示されているか. */
    private boolean keyboardShown = false;

    /** コンテキスト. */
    private Context context = null;

    /** 現在の画面の向き. */
    private int orientation;

    /** 前回測定時の高さ. */
    private int lastHeight;

    /**
     * コンストラクタ.
     * <BR/><I>LayoutInflater</I>から呼び出された場合に<I>XML</I>の属性を解析して処理する.
     *
     * @param context このオブジェクトが動作するコンテキスト.
     * @param attrs   <I>XML</I>要素で設定された属性集合.
     */
    public MailEditContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Records the starting orientation, so the first measure after a rotation can be told
        // apart from one without a rotation.
        this.orientation = getScreenOrientation();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The height offered by the parent spec is what is compared. The measured height that
            // super sets is not used.
            final int visibleHeight = MeasureSpec.getSize(heightMeasureSpec);
            // getHeight() is 0 before the first layout, so the value saved by the previous
            // onMeasure is used instead. On the very first pass both values are 0, so any non-zero
            // height counts as a change.
            int prevHeight = getHeight();
            if (prevHeight == 0) {
                // 前回測定時の高さを使う
                prevHeight = lastHeight;
            }
            // Saved before the comparison, so the next pass still has a baseline while the view
            // has no laid-out height.
            lastHeight = visibleHeight;
            if (prevHeight != visibleHeight) {
                Display disp = ((WindowManager) context.getSystemService(
                        StringDecoder.lastIndexOf(189, "jwq$.5"))).getDefaultDisplay();
                Point size = new Point();
                disp.getSize(size);
                int dispHeight = size.y;
                // Example: a display 1920 pixels high gives (1920 << 1) / 3 = 3840 / 3 = 1280. A
                // visible height of 1300 then means hidden, and 1200 means shown.
                int disappearHeight = (dispHeight << 1) / 3;
                int nowOrient = getScreenOrientation();
                // 表示領域が画面の高さの2/3を超えればキーボード非表示とみなす
                if (visibleHeight > disappearHeight) {
                    // Fires only on a shown-to-hidden transition, or when the orientation differs
                    // from the recorded one, so a rotation reports hidden again.
                    if (keyboardShown || orientation != nowOrient) {
                        // Posting runs the callback after the current measure pass, so a listener
                        // that changes layout does not do so during measurement.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onKeyboardHidden();
                                }
                            }
                        });
                        // Set right away rather than inside the Runnable, so a second measure
                        // before the post runs does not queue a duplicate event.
                        keyboardShown = false;
                    }
                } else {
                    // Mirrors the hidden branch: a hidden-to-shown transition, or a rotation,
                    // posts onKeyboardShown.
                    if (!keyboardShown || orientation != nowOrient) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onKeyboardShown();
                                }
                            }
                        });
                        keyboardShown = true;
                    }
                }
                // Updated only when the height changed. A rotation that leaves the offered height
                // equal is noticed on a later height change.
                orientation = nowOrient;
            }
        } catch (ContainerException e) {
        }
    }

    /**
     * 現在の画面の向きを調べる
     * @return 画面の向き
     */
    private final int getScreenOrientation() {
        int orientation = 0;
        try {
            // Read from the current Configuration on every call, so it follows rotation without a
            // configuration-change callback.
            Configuration config = getResources().getConfiguration();
            orientation = config.orientation;
        } catch (ContainerException e) {
        }

        return orientation;
    }

    /**
     * イベントリスナーをセットする.
     * @param listener イベントリスナー
     */
    public void setListener(KeyboardListener listener) {
        try {
            // Already-posted Runnables read this field when they run, so replacing it or setting
            // null changes or silences pending callbacks.
            this.listener = listener;
        } catch (ContainerException e) {
        }
    }

    /**
     * ソフトウェアキーボードが表示されているかどうかを返す.
     * @return ソフトウェアキーボードが表示されている場合に真
     */
    public boolean isKeyboardShown() {
        return keyboardShown;
    }
}
