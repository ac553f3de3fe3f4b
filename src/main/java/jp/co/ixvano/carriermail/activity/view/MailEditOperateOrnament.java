package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * メール作成画面の装飾パネル。選ばれた装飾を登録されたリスナーに知らせる。
 */
public class MailEditOperateOrnament extends LinearLayout {

    /** 装飾の選択を受け取るリスナー */
    public interface OnOrnamentListener {

        /** 装飾の種類 */
        enum OrnamentType {
            TEXT_COLOR, BACKGROUND_COLOR, FONT_SIZE, ALIGNMENT, BOLD, ITALIC, UNDERLINE, BLINK, SCROLL, LINK
        }

        void onOrnament(OrnamentType type, Object... args);
    }

    /** 装飾カテゴリのページを作るアダプタ */
    public abstract static class OrnamentCategoryAdapter extends PagerAdapter {
        /** カテゴリの数 */
        public abstract int getCategoryCount();
    }

    private final ArrayList<OnOrnamentListener> listeners = new ArrayList<OnOrnamentListener>();

    public MailEditOperateOrnament(Context context) {
        super(context);
    }

    public MailEditOperateOrnament(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOrnamentListener(OnOrnamentListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOrnamentListener(OnOrnamentListener listener) {
        listeners.remove(listener);
    }

    /** 選ばれた装飾をリスナーに知らせる */
    public void notifyOrnament(OnOrnamentListener.OrnamentType type, Object... args) {
        for (OnOrnamentListener listener : new ArrayList<OnOrnamentListener>(listeners)) {
            listener.onOrnament(type, args);
        }
    }
}
