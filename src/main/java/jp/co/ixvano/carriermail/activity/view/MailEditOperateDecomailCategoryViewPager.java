package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.ixvano.carriermail.DataException;
import jp.co.ixvano.carriermail.ViewPagerListeners;

/**
 * デコメールカテゴリのページ.
 * サイズ変更をリスナーに通知するViewPager拡張.
 */
public class MailEditOperateDecomailCategoryViewPager extends ViewPagerListeners {

    /**
     * サイズ変更を通知するイベントリスナー.
     */
    public interface SizeChangeListener {
        /**
         * サイズ変更を通知するイベント.
         * @param w 現在の横幅
         * @param h 現在の縦幅
         * @param oldw 変更前の横幅
         * @param oldh 変更前の縦幅
         */
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }
    /** サイズ変更リスナー. */
    private SizeChangeListener sizeChangeListener;

    /**
     * コンストラクタ.
     *
     * @param context このオブジェクトが動作するコンテキスト.
     */
    public MailEditOperateDecomailCategoryViewPager(Context context) {
        super(context);
    }

    /**
     * コンストラクタ.
     * <BR/>LayoutInflaterから呼び出された場合にXMLの属性を解析して処理する.
     *
     * @param context このオブジェクトが動作するコンテキスト.
     * @param attrs   XML要素で設定された属性集合.
     */
    public MailEditOperateDecomailCategoryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * サイズ変更を受け取るリスナーを設定する.
     *
     * @param listener リスナー
     */
    public void setSizeChangeListener(SizeChangeListener listener) {
        try {
            // Passing null stops the notifications.
            sizeChangeListener = listener;
        } catch (DataException e) {
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class handles the size change first, and then the listener receives the same
        // four values through onSizeChanged2.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }
}
