package jp.co.ixvano.carriermail.activity.item;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import jp.co.ixvano.carriermail.CacheItem;
import jp.co.ixvano.carriermail.ConnectionMonitor;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.ViewStateHolder;

/**
 * A number of a sound setting (ringtone or vibration time, in seconds): keeps the entered text (as EditTextPreference
 * does) and the entered value in the settings holder's (the sound page's) setting, which it stores; it tells the
 * listener (the settings screen) when the dialog is confirmed with no value entered.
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
        } else if (positiveResult && settingsHolder != null && String.valueOf(getText()).matches("\\d{1,5}")) {
            // seconds into the page's setting (ringtone time, else vibration time), kept as the page's lists keep theirs
            CacheItem setting = settingsHolder.getSelection();
            if (getKey().equals(StringDecoder.lastIndexOf(2907, ""))) {
                setting.setIlluminationOnMs(Integer.parseInt(getText()) * 1000);
            } else {
                setting.setIlluminationOffMs(Integer.parseInt(getText()) * 1000);
            }
            new ConnectionMonitor().applyItemAt(settingsHolder.getIndex(), setting);
        }
    }
}
