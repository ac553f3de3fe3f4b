package jp.co.ixvano.carriermail;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The manual Wi-Fi setting panel (PropertyTopActivity.openManualWifiPanel, from the settings' Wi-Fi page). The tree
 * holds no preference list or key for it, so it is a panel of its own with no entries.
 */
public class ManualWifiFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
    }
}
