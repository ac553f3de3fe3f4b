package jp.co.ixvano.carriermail.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import jp.co.ixvano.carriermail.R;

/**
 * The Wi-Fi page of the settings (pref_fragment.xml): the system's Wi-Fi settings and the manual Wi-Fi setting panel,
 * both opened by the activity.
 */
public class PropertyWifiFragment extends PreferenceFragment {

    private static final String KEY_SYSTEM = "wifi_system_settings";
    private static final String KEY_MANUAL = "wifi_manual_settings";

    /** The activity that opens what the page leads to. */
    public interface WifiFragmentCallback {
        void openSystemSettings(Fragment fragment);

        void openManualWifiPanel();

        /** The page could not go on: the activity asks for the account check. */
        void showFallbackDialog(Fragment fragment);

        /** A screen that the page needs could not be started: the activity offers a selector. */
        void handleFragmentFailure(Fragment fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        Preference system = new Preference(getActivity());
        system.setKey(KEY_SYSTEM);
        system.setTitle("Wi-Fi");
        screen.addPreference(system);
        Preference manual = new Preference(getActivity());
        manual.setKey(KEY_MANUAL);
        manual.setTitle(R.string.property_manually_wifi_setting_title);
        screen.addPreference(manual);
        setPreferenceScreen(screen);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        if (!(getActivity() instanceof WifiFragmentCallback)) {
            return false;
        }
        WifiFragmentCallback callback = (WifiFragmentCallback) getActivity();
        if (KEY_SYSTEM.equals(preference.getKey())) {
            callback.openSystemSettings(this);
        } else {
            callback.openManualWifiPanel();
        }
        return true;
    }
}
