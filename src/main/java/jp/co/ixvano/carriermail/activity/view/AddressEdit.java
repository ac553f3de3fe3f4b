/*
 * Text field that shows a ListPopupWindow anchored to itself, created lazily on first need.
 * setPopupAdapter and showPopup both create the popup through ensurePopup. Any dismissal ends in
 * dismissPopup, which drops the instance, whether it comes from dismissPopup itself, the back key
 * or the popup. The next call therefore builds a new popup, so the adapter has to be set again
 * after each dismissal.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import jp.co.ixvano.carriermail.ParseException4;

/**
 * アドレス入力欄です。自動補完候補をドロップダウンで表示します。
 */
public class AddressEdit extends EditText implements PopupWindow.OnDismissListener {

    private ListPopupWindow popup = null;

    public AddressEdit(Context context) {
        super(context);
    }

    public AddressEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates the popup only once, and only when a Context is available. The view registers itself
     * as the dismiss listener, which is how a dismissal clears the field.
     */
    private final void ensurePopup() {
        Context context = null;
        try {
            if (popup == null) {
                context = getContext();
                if (context != null) {
                    popup = new ListPopupWindow(context);
                    popup.setAnchorView(this);
                    popup.setOnDismissListener(this);
                }
            }
        } catch (ParseException4 e) {
            /* 無視 */
        }
    }

    public void setPopupAdapter(ListAdapter adapter) {
        ensurePopup();
        if (popup != null) {
            popup.setAdapter(adapter);
        }
    }

    public void showPopup() {
        ensurePopup();
        if (popup != null && !popup.isShowing()) {
            // INPUT_METHOD_NEEDED lets the popup work alongside the soft keyboard; postShow is
            // called right after show.
            popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            popup.show();
            popup.postShow();
        }
    }

    public void dismissPopup() {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup = null;
        }
    }

    public boolean isPopupShowing() {
        boolean retcd = false;
        try {
            if (popup != null) {
                retcd = popup.isShowing();
            }
        } catch (ParseException4 e) {
        }
        return retcd;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // A Back release while the popup is showing closes only the popup and consumes the key
        // before the IME sees it, so the keyboard stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onDismiss() {
        dismissPopup();
    }

}
