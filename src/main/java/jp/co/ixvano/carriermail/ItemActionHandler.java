package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Hands a list screen's choice to its listener and keeps the focus on the list ({@code container} holds the list view).
 */
public class ItemActionHandler {

    private final Activity activity;
    private final View container;
    private final ActivityListener listener;

    public ItemActionHandler(Activity activity, View container, ActivityListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    /** Tells the listener which item was chosen (the screen's own codes stand for "none" and its extra buttons). */
    public void chooseItem(int position) {
        if (listener != null && !activity.isFinishing()) {
            listener.onItemChosen(position);
        }
    }

    /** Moves the focus to the list's item at the position. */
    public void updateFocus(int position) {
        AdapterView<?> list = findList(container);
        if (list != null) {
            list.requestFocus();
            if (position >= 0 && position < list.getCount()) {
                list.setSelection(position);
            }
        }
    }

    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
