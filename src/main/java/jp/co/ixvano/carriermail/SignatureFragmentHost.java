package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * The signature panel of the settings' writing page (PropertyTopActivity.openSignaturePanel): the signature text, kept
 * where {@link CarrierAccount#getSignature()} reads it.
 */
public class SignatureFragmentHost extends PreferenceFragment {

    /** The preferences and key that CarrierAccount reads the signature from. */
    private static final String PREFS = "carrier_account";
    private static final String KEY_SIGNATURE = "signature";

    /** The activity that hosts the signature panel. */
    public interface SignatureCallback {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(PREFS);
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        EditTextPreference signature = new EditTextPreference(getActivity());
        signature.setKey(KEY_SIGNATURE);
        signature.setTitle(R.string.property_writing_menu_signature_title);
        signature.setDialogTitle(R.string.property_writing_menu_signature_title);
        screen.addPreference(signature);
        setPreferenceScreen(screen);
    }
}
