/*
 * An EditText for search input that keeps movement within the field. The constructor installs a
 * movement method that swallows the up and down arrow keys, and the contextual cut/copy action
 * mode is never started. Pressing Back first collapses any selection to its end before the key
 * goes on to normal handling.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class SearchEditView extends EditText {

    public SearchEditView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Set in the only constructor, so every instance inflated from layout XML ignores up and
        // down arrow keys.
        setMovementMethod(new NoUpDownMovementMethod());
    }

    // セレクションモード無効化
    @Override
    public final ActionMode startActionMode(final android.view.ActionMode.Callback callback) {
        // Returning null means no action mode is shown, so a long-press selection brings up no
        // cut, copy or paste bar.
        return null;
    }

    // 戻るキーで選択範囲を解除する
    @Override
    public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        boolean ret;
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
                // 選択範囲を解除し、カーソルを選択末尾に置く
                Selection.setSelection(getText(), getSelectionEnd());
            }
        }
        // The superclass is still called after the selection change, so the Back event continues
        // through the default pre-IME handling; only the selection is altered here.
        ret = super.onKeyPreIme(keyCode, event);
        return ret;
    }

    // 上下キーによるカーソル移動を無効化する
    private class NoUpDownMovementMethod extends ArrowKeyMovementMethod {
        @Override
        public boolean up(final TextView widget, final Spannable buffer) {
            // Returning true reports the key as handled without moving the cursor, so the event is
            // consumed here instead of moving the caret to another line.
            return true;
        }

        @Override
        public boolean down(final TextView widget, final Spannable buffer) {
            return true;
        }
    }
}
