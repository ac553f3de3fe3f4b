/*
 * Shows a preference screen for one sound or vibration setting entry, chosen by a menu type and an
 * index taken from the fragment arguments. onCreateView looks up the ringtone, list and edit-text
 * preferences, registers this fragment with them, and picks the CacheItem at the index from
 * DeviceInfo2.loadSettings. onResume writes that item back through DeviceInfo2.setSettings,
 * refreshes six preferences, registers with DeviceInfo2 and sets the host titles; onPause
 * unregisters and resets vibration on one list preference. The chosen element index lives in
 * savedIndex and survives recreation through the instance state bundle. Most lifecycle callbacks
 * swallow LifecycleException2.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.carriermail.activity.PropertyRingMenuFragment;
import jp.co.ixvano.carriermail.activity.item.ExtendedEditTextPreference;
import jp.co.ixvano.carriermail.activity.item.ExtendedListPreference;
import jp.co.ixvano.carriermail.activity.item.ExtendedRingtonePreference;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * The ViewStateHolder methods at the end expose index, setting and savedIndex to whatever holds
 * this fragment as its settings holder.
 */
public class SoundSettingFragment extends BasePreferenceFragment
	implements ViewStateHolder, ResultCallback,
			DeviceInfo2.PreferenceListener, ExtendedEditTextPreference.ChangeListener {
	public static final String EMPTY = "";
	public static final String EMPTY_KEY = "";
	private static final String EMPTY_TAG = "";
	private static final boolean FLAG = false;
	/**
	 * Used for lifecycle tracing and for the errors and warnings logged in onCreateView and
	 * onResume.
	 */
	private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(
		StringDecoder.lastIndexOf(1829, EMPTY_TAG));

	/**
	 * Resolved in onCreateView, and the throw there keeps it non-null, because onResume switches
	 * on its id.
	 */
	private PropertyRingMenuFragment.RingMenuItem menuType = null;
	/**
	 * Position of this entry in the array that loadSettings returns for menuType.
	 */
	private int index = 0;
	/**
	 * Stays this empty CacheItem when index is past the end of the loaded array.
	 */
	private CacheItem setting = new CacheItem();

	/**
	 * -1 means nothing is recorded; only other values are written to or taken from instance state.
	 */
	private int savedIndex = -1;

	@Override
	public void onAttach(Activity activity) {
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(149,
				EMPTY_TAG));
			super.onAttach(activity);
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(5,
				EMPTY_TAG));
			super.onCreate(savedState);
			// Must run before onCreateView, because findPreference there returns null without this
			// screen, and the calls on those results would then throw NullPointerException.
			addPreferencesFromResource(R.xml.pref_sound_setting_fragment);
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		this.logger.printMethodLifeCycle(StringResolver.valueOf(
				EMPTY_TAG, 4));

		// Each cast assumes the XML declares that key with that preference class; a different
		// class throws ClassCastException.
		ExtendedRingtonePreference levelPref = ((ExtendedRingtonePreference)
			getPreferenceScreen().findPreference(StringResolver.
					valueOf(EMPTY_TAG, 3)));
		ExtendedListPreference illuminationPref = ((ExtendedListPreference)
			getPreferenceScreen().findPreference(StringDecoder.
					lastIndexOf(45, EMPTY_TAG)));

		ExtendedListPreference vibrationTypePref = ((ExtendedListPreference)
			getPreferenceScreen().findPreference(StringResolver.valueOf(
					EMPTY_TAG, -6)));
		ExtendedListPreference vibrateTypePref = ((ExtendedListPreference)
			getPreferenceScreen().findPreference(StringResolver.valueOf(
				EMPTY_TAG, 185)));
		ExtendedEditTextPreference emaHintPref = ((ExtendedEditTextPreference)
			getPreferenceScreen().findPreference(StringDecoder.lastIndexOf(
					2907, EMPTY_TAG)));
		ExtendedEditTextPreference emaScrollPref = ((ExtendedEditTextPreference)
			getPreferenceScreen().findPreference(StringResolver.
					valueOf(EMPTY_TAG, -8)));
		// On tablets, the illumination list replaces its XML summary with a tablet-specific one.
		if (DisplayUtils.isTablet(getActivity().getApplicationContext())) {
			illuminationPref.setSummary(getString(
				R.string.property_ring_setting_vibrate_pattern_summary_for_tablet));
		}

		// The three list preferences and both edit-text preferences report changes to this
		// fragment, while the ringtone preference uses setListener instead.
		illuminationPref.setChangeListener(this);
		vibrationTypePref.setChangeListener(this);
		vibrateTypePref.setChangeListener(this);

		levelPref.setListener(this);
		illuminationPref.setSettingsHolder(this);
		vibrationTypePref.setSettingsHolder(this);
		vibrateTypePref.setSettingsHolder(this);
		emaHintPref.setSettingsHolder(this);
		emaScrollPref.setSettingsHolder(this);
		emaHintPref.setChangeListener(this);
		emaScrollPref.setChangeListener(this);

		Bundle args = getArguments();

		// getArguments must not be null, or this line throws NullPointerException.
		this.index = args.getInt(StringDecoder.lastIndexOf(-19, EMPTY_TAG));

		this.menuType = PropertyRingMenuFragment.RingMenuItem.
			fromId(args.getInt(StringDecoder.lastIndexOf(45, EMPTY_TAG)));
		// An unknown menu id yields no usable menuType, so view creation stops with an exception
		// after an error is logged.
		if (this.menuType == null) {
			this.logger.error(StringDecoder.lastIndexOf(3, EMPTY_TAG));
			throw new IllegalArgumentException(StringResolver.valueOf(
				EMPTY_TAG, 95));
		}

		CacheItem[] settings = new DeviceInfo2().loadSettings(this.menuType.getId());
		// Example: with two loaded items and index 2, the check 2 <= 2 only logs a warning and
		// setting keeps its default; with index 1, settings[1] is selected.
		if (settings.length <= this.index) {
			this.logger.warn(StringDecoder.lastIndexOf(2295, EMPTY_TAG));
		} else {
			this.setting = settings[this.index];
		}

		// A restored value other than -1 replaces savedIndex; an absent entry defaults to -1 and
		// changes nothing.
		if ((null != savedState)
			&& (savedState.containsKey(StringDecoder.lastIndexOf(192, EMPTY_TAG)))) {
			int index = savedState.getInt(StringDecoder.lastIndexOf(207, EMPTY_TAG),
				-1);
			if (index != -1) {
				this.savedIndex = index;
			}
		}

		// super builds the view only after menuType and setting are resolved, so onResume sees
		// both.
		return super.onCreateView(inflater, container, savedState);
	}

	@Override
	public void onDestroy() {
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(115, 
				EMPTY_TAG));

			super.onDestroy();
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public void onDestroyView() {
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(77,
				EMPTY_TAG));
			super.onDestroyView();

			ExtendedListPreference illuminationPref = ((ExtendedListPreference)
				getPreferenceScreen().findPreference(StringResolver.
						valueOf(EMPTY_TAG, 295)));

			ExtendedListPreference vibrationTypePref = ((ExtendedListPreference)
				getPreferenceScreen().findPreference(StringResolver.valueOf(
						EMPTY_TAG, 17)));
			ExtendedListPreference vibrateTypePref = ((ExtendedListPreference)
				getPreferenceScreen().findPreference(StringDecoder.lastIndexOf(
						6, EMPTY_TAG)));
			// Detaching the three list preferences after super.onDestroyView stops them calling
			// back into a fragment that has no view.
			illuminationPref.setChangeListener(null);
			vibrationTypePref.setChangeListener(null);
			vibrateTypePref.setChangeListener(null);
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public void onDetach() {
		try {
			this.logger.printMethodLifeCycle(StringResolver.valueOf(
					EMPTY_TAG, 168));

			super.onDetach();
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public void onPause() {
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(5,
				EMPTY_TAG));

			super.onPause();

			// Pairs with addListener in onResume, so DeviceInfo2 notifies this fragment only
			// between resume and pause; the next statement then asks one list preference to reset
			// vibration.
			DeviceInfo2.removeListener(this);
			((ExtendedListPreference) getPreferenceScreen()
				.findPreference(StringResolver.valueOf(EMPTY_TAG, 39)))
				.resetVibrationIfNeeded();
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public void onResume() {
		try {
			this.logger.printMethodLifeCycle(StringResolver.valueOf(
					EMPTY_TAG, 671));

			// Runs before the six updatePreference calls and before super.onResume, so DeviceInfo2
			// already holds this entry's index and setting when they run.
			new DeviceInfo2().setSettings(this.index, this.setting);

			updatePreference(StringResolver.valueOf(EMPTY_TAG, -102));
			updatePreference(StringDecoder.lastIndexOf(-11, EMPTY_TAG));
			updatePreference(StringResolver.valueOf(EMPTY_TAG, 3));
			updatePreference(StringDecoder.lastIndexOf(152, EMPTY_TAG));
			updatePreference(StringDecoder.lastIndexOf(5, EMPTY_TAG));
			updatePreference(StringDecoder.lastIndexOf(-96, EMPTY_TAG));

			super.onResume();

			// Registered only after super.onResume, and removed again in onPause.
			DeviceInfo2.addListener(this);

			// Titles are set only when the host activity implements TitleHost; otherwise the
			// activity's class name is logged as an error.
			if (getActivity() instanceof TitleHost) {
				TitleHost holder = (TitleHost) getActivity();
				String title = getString(R.string.property_top_menu_soundvibe_title);
				String message = null;

				// Ids 1 to 3 pick fixed strings, 4 uses the ringtone title, and 5 uses the
				// illumination color; any other id leaves message null, which setTitles receives
				// as is.
				switch (this.menuType.getId()) {
				case 1:
					message = getString(R.string.property_ring_setting_actionbar_title_normal);
					break;
				case 2:
					message = getString(R.string.property_ring_menu_message_r_title);
					break;
				case 3:
					message = getString(R.string.property_ring_menu_message_s_title);
					break;
				case 4:
					message = this.setting.getRingtoneTitle();
					break;
				case 5:
					message = this.setting.getIlluminationColor();
				}

				holder.setTitles(title, message);
			} else {
				this.logger.error(getActivity().getClass().
						getSimpleName()
						+ StringResolver.valueOf(EMPTY_TAG,
								125));
			}
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes nothing while savedIndex is -1, so onCreateView keeps the -1 default after
		// recreation.
		if (-1 != this.savedIndex)
			outState.putInt(StringDecoder.lastIndexOf(3, EMPTY_TAG),
				this.savedIndex);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs,
			String key) {
	}

	@Override
	public void onStart() {
		try {
			this.logger.printMethodLifeCycle(StringResolver.valueOf(
					EMPTY_TAG, 4));
			super.onStart();
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public void onStop() {
		try {
			this.logger.printMethodLifeCycle(StringResolver.valueOf(
					EMPTY_TAG, 3));
			super.onStop();
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public void onPreferenceTabChanged(int position) {
		// Only position 0 refreshes its six preferences, as onResume does; any other position does
		// nothing.
		if (0 == position) {
			updatePreference(StringDecoder.lastIndexOf(2209, EMPTY_TAG));
			updatePreference(StringResolver.valueOf(EMPTY_TAG, 6));
			updatePreference(StringDecoder.lastIndexOf(403, EMPTY_TAG));
			updatePreference(StringDecoder.lastIndexOf(-76, EMPTY_TAG));
			updatePreference(StringDecoder.lastIndexOf(182, EMPTY_TAG));
			updatePreference(StringResolver.valueOf(EMPTY_TAG, 697));
		}
	}

	@Override
	public void onResult(String key, int message) {
	}

	@Override
	public int getIndex() {
		return this.index;
	}

	@Override
	public CacheItem getSelection() {
		return this.setting;
	}

	@Override
	public void setIndex(int elementIndex) {
		try {
			// Records the chosen element index, which getCount returns and onSaveInstanceState
			// persists.
			this.savedIndex = elementIndex;
		} catch (LifecycleException2 e) {
		}
	}

	@Override
	public int getCount() {
		// Returns savedIndex rather than a size: -1 until setIndex or restored state supplies a
		// value.
		return this.savedIndex;
	}

	@Override
	public void refresh() {
		try {
			// Shows a dialog through DialogLauncher, passing this fragment and the id 1369.
			DialogLauncher.show(this, 1369);
		} catch (LifecycleException2 e) {
		}
	}
}
