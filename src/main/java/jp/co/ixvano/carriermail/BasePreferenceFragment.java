package jp.co.ixvano.carriermail;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import jp.co.ixvano.carriermail.activity.item.ExtendedListPreference;

/**
 * The settings pages: a PreferenceFragment that shows the current value of a preference as its summary.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    /**
     * Shows the current value of the preference with this key: a sound list reads it from the settings and shows it
     * in its summary line; a list's entry, a text's text become the summary.
     */
    public void updatePreference(String key) {
        Preference preference = findPreference(key);
        CharSequence value = null;
        if (preference instanceof ExtendedListPreference) {
            ((ExtendedListPreference) preference).syncValueWithSettings();
        } else if (preference instanceof ListPreference) {
            value = ((ListPreference) preference).getEntry();
        } else if (preference instanceof EditTextPreference) {
            value = ((EditTextPreference) preference).getText();
        }
        if (value != null) {
            preference.setSummary(value);
        }
    }
}
