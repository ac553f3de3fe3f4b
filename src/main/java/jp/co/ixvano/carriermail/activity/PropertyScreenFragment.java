package jp.co.ixvano.carriermail.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * The display page of the settings (pref_fragment.xml): the security screen and the mail service's settings, each
 * opened by the activity.
 */
public class PropertyScreenFragment extends PreferenceFragment {

    private static final String KEY_SECURITY = "screen_security";
    private static final String KEY_MAIL_SETTINGS = "screen_mail_settings";

    /** The activity that opens what the page leads to. */
    public interface ScreenFragmentCallback {
        void openSecurityActivity();

        void openMailSettings();

        /** Opens an address in the browser. */
        void openUrl(String url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        Preference security = new Preference(getActivity());
        security.setKey(KEY_SECURITY);
        security.setTitle("Security");
        screen.addPreference(security);
        Preference mailSettings = new Preference(getActivity());
        mailSettings.setKey(KEY_MAIL_SETTINGS);
        mailSettings.setTitle("Mail settings");
        screen.addPreference(mailSettings);
        setPreferenceScreen(screen);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        if (!(getActivity() instanceof ScreenFragmentCallback)) {
            return false;
        }
        ScreenFragmentCallback callback = (ScreenFragmentCallback) getActivity();
        if (KEY_SECURITY.equals(preference.getKey())) {
            callback.openSecurityActivity();
        } else {
            callback.openMailSettings();
        }
        return true;
    }
}
