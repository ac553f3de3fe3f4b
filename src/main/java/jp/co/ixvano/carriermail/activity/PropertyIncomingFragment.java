package jp.co.ixvano.carriermail.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The receiving page of the settings (pref_fragment.xml; the settings top opens it on its own when it is started to
 * show the receiving settings). Its entries are not in the tree: no line reads a receiving setting it could store, so
 * the page is empty (README).
 */
public class PropertyIncomingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
    }
}
