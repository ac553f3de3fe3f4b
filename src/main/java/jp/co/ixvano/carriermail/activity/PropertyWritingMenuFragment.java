package jp.co.ixvano.carriermail.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import jp.co.ixvano.carriermail.R;

/**
 * The writing page of the settings (pref_fragment.xml): signature, quote and the NG list, each opened by the activity.
 */
public class PropertyWritingMenuFragment extends PreferenceFragment {

    private static final String KEY_SIGNATURE = "writing_signature";
    private static final String KEY_QUOTE = "writing_quote";
    private static final String KEY_NG_LIST = "writing_ng_list";

    /** The activity that opens what the page leads to. */
    public interface WritingMenuFragmentCallback {
        void openSignaturePanel();

        void openQuotePanel();

        void openNgList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        screen.addPreference(item(KEY_SIGNATURE, getString(R.string.property_writing_menu_signature_title)));
        screen.addPreference(item(KEY_QUOTE, getString(R.string.property_writing_menu_quote_title)));
        screen.addPreference(item(KEY_NG_LIST, "NG list"));
        setPreferenceScreen(screen);
    }

    private final Preference item(String key, String title) {
        Preference preference = new Preference(getActivity());
        preference.setKey(key);
        preference.setTitle(title);
        return preference;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        if (!(getActivity() instanceof WritingMenuFragmentCallback)) {
            return false;
        }
        WritingMenuFragmentCallback callback = (WritingMenuFragmentCallback) getActivity();
        if (KEY_SIGNATURE.equals(preference.getKey())) {
            callback.openSignaturePanel();
        } else if (KEY_QUOTE.equals(preference.getKey())) {
            callback.openQuotePanel();
        } else {
            callback.openNgList();
        }
        return true;
    }
}
