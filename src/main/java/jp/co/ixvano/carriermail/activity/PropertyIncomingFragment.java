package jp.co.ixvano.carriermail.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import jp.co.ixvano.carriermail.R;

/**
 * The receiving page of the settings (pref_fragment.xml; the settings top opens it on its own when it is started to
 * show the receiving settings): whether attachments are received outside, kept in the app's preferences.
 */
public class PropertyIncomingFragment extends PreferenceFragment {

    public static final String KEY_RECEIVE_OUTSIDE = "incoming_attachment_receive_outside";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        CheckBoxPreference outside = new CheckBoxPreference(getActivity());
        outside.setKey(KEY_RECEIVE_OUTSIDE);
        outside.setTitle(R.string.property_incoming_attachment_receive_outside);
        screen.addPreference(outside);
        setPreferenceScreen(screen);
    }
}
