/*
 * Preference screen inflated from pref_inverted_fragment that logs each lifecycle callback and
 * otherwise defers to the base fragment. On resume it refreshes two preferences, registers with
 * DeviceInfo2 as a listener and sets the host title; onPause unregisters again, so tab-change
 * callbacks arrive only between resume and pause. Switching to tab position 0 refreshes two
 * preferences again. A FragmentException2 thrown inside a lifecycle body is swallowed, and the
 * rest of that callback is skipped.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class InvertedSettingsFragment extends BasePreferenceFragment
        implements DeviceInfo2.PreferenceListener {

    private static final boolean ENABLE_LOG = false;

    /**
     * The log tag is resolved once per fragment instance.
     */
    private final DcmPrettyLog logger = LogFactory.getLogger(StringResolver.valueOf("", 561));

    @Override
    public void onAttach(Activity activity) {
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf("", 4));
            super.onAttach(activity);
        } catch (FragmentException2 e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(6, ""));
            super.onCreate(savedInstanceState);
            // The preference hierarchy is inflated after the base onCreate has run, once per
            // fragment creation.
            addPreferencesFromResource(R.xml.pref_inverted_fragment);
        } catch (FragmentException2 e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null and is returned as null if FragmentException2 is thrown before the base call
        // returns.
        View view = null;
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf("", 129));
            view = super.onCreateView(inflater, container, savedInstanceState);
        } catch (FragmentException2 e) {
        }
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf("", 115));
            super.onDestroy();
        } catch (FragmentException2 e) {
        }
    }

    @Override
    public void onDestroyView() {
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf("", 28));
            super.onDestroyView();
        } catch (FragmentException2 e) {
        }
    }

    @Override
    public void onDetach() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(62, ""));
            super.onDetach();
        } catch (FragmentException2 e) {
        }
    }

    @Override
    public void onPause() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(136, ""));
            super.onPause();
            // Unregistering pairs with the register call in onResume, so no preference listener
            // callbacks reach a paused fragment.
            DeviceInfo2.unregister(this);
        } catch (FragmentException2 e) {
        }
    }

    @Override
    public void onResume() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(87, ""));

            // Both preferences are refreshed before super.onResume and before registering, so this
            // refresh runs without the listener attached.
            updatePreference(StringDecoder.lastIndexOf(67, ""));
            updatePreference(StringResolver.valueOf("", -1));
            super.onResume();
            DeviceInfo2.register(this);

            // Only a TitleHost activity gets the quote title; any other host gets an error log
            // naming its class.
            if (getActivity() instanceof TitleHost) {
                ((TitleHost) getActivity()).setTitles(
                        getString(R.string.property_writing_menu_quote_title), null);
            } else {
                logger.error(getActivity().getClass().getSimpleName()
                        + StringDecoder.lastIndexOf(295, ""));
            }
        } catch (FragmentException2 e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (FragmentException2 e) {
        }
    }

    @Override
    public void onStart() {
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf("", 3));
            super.onStart();
        } catch (FragmentException2 e) {
        }
    }

    @Override
    public void onStop() {
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf("", 6));
            super.onStop();
        } catch (FragmentException2 e) {
        }
    }

    /**
     * Shared preference changes are ignored here; refreshes come only from onResume and tab
     * changes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onPreferenceTabChanged(int position) {
        // Only position 0 triggers a refresh; every other position does nothing.
        if (position == 0) {
            updatePreference(StringDecoder.lastIndexOf(78, ""));
            updatePreference(StringResolver.valueOf("", 10));
        }
    }
}
