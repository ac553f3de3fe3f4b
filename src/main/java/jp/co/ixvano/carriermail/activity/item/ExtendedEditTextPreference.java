package jp.co.ixvano.carriermail.activity.item;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import jp.co.ixvano.carriermail.ViewStateHolder;

/**
 * A number of a sound setting (ringtone or vibration time): keeps the entered text (as EditTextPreference does) and
 * tells the listener (the settings screen) when the dialog is confirmed with no value entered.
 */
public class ExtendedEditTextPreference extends EditTextPreference {

    /** The screen that is told when a value has been entered. */
    public interface ChangeListener {
        void refresh();
    }

    private ChangeListener changeListener = null;
    private ViewStateHolder settingsHolder = null;

    public ExtendedEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setSettingsHolder(ViewStateHolder settingsHolder) {
        this.settingsHolder = settingsHolder;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && changeListener != null && TextUtils.isEmpty(getText())) {
            changeListener.refresh();
        }
    }
}
