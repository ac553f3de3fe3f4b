package jp.co.ixvano.carriermail.activity.item;

import android.content.Context;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import jp.co.ixvano.carriermail.ResultCallback;

/**
 * The ringtone of a sound setting: keeps the chosen ringtone (as RingtonePreference does) and tells the listener
 * (the settings screen) its key, with 1 for a ringtone and 0 for silent.
 */
public class ExtendedRingtonePreference extends RingtonePreference {
    private ResultCallback listener = null;

    public ExtendedRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        super.onSaveRingtone(ringtoneUri);
        if (listener != null) {
            listener.onResult(getKey(), ringtoneUri == null ? 0 : 1);
        }
    }
}
