/*
 * Holds one set of notification settings: ringtone title and URI, illumination color, pattern and
 * on/off times, vibrate mode, enable flag and pattern index. Most members are plain getters and
 * setters, and the static helpers read labels from app resources. playVibratePattern turns the
 * stored pattern index into a looping vibration from a resource string, and stopVibrate cancels
 * it. The two share the lazily fetched vibrator field, so stopVibrate only halts a pattern started
 * through the same instance.
 */
package jp.co.ixvano.carriermail;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CacheItem {
	/**
	 * Values for vibrateMode, which starts at VIBRATE_MODE_ON (1).
	 */
	public static final int VIBRATE_MODE_ON = 1;
	public static final int VIBRATE_MODE_2 = 2;
	public static final int VIBRATE_MODE_3 = 3;
	public static final int VIBRATE_MODE_4 = 4;
	public static final int VIBRATE_MODE_5 = 5;
	public static final int VIBRATE_MODE_6 = 6;
	public static final int VIBRATE_MODE_7 = 7;
	
	public static final int ILLUMINATION_MODE_0 = 0;
	public static final int ILLUMINATION_MODE_1 = 1;
	public static final int ILLUMINATION_MODE_2 = 2;
	public static final int ILLUMINATION_MODE_3 = 3;
	public static final int ILLUMINATION_MODE_4 = 4;
	public static final int ILLUMINATION_MODE_5 = 5;
	
	public static final int PATTERN_1 = 1;
	public static final int PATTERN_2 = 2;
	public static final int PATTERN_3 = 3;
	public static final int PATTERN_4 = 4;
	public static final int PATTERN_5 = 5;
	
	/**
	 * Marks an unset integer setting; illuminationTimeId starts at this value.
	 */
	public static final int NO_VALUE = -1;
	
	private static final boolean DEBUG = false;
	private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(4, ""));
	private String ringtoneTitle = null;

	private String illuminationColor = null;
	private int illuminationPattern = 0;
	/**
	 * Illumination on and off durations in milliseconds, both 3000 by default.
	 */
	private int illuminationOnMs = 3000;
	private int illuminationOffMs = 3000;
	/**
	 * One-based index into the vibrate pattern value array: playVibratePattern reads entry
	 * index-1, and 0 or less plays nothing.
	 */
	private int vibratePatternIndex = 1;
	private boolean vibrateEnabled = true;
	private int vibrateMode = 1;
	private int illuminationTimeId = NO_VALUE;
	
	/**
	 * Fetched on the first playVibratePattern call and cleared by stopVibrate; transient, so Java
	 * serialization leaves it out.
	 */
	private transient Vibrator vibrator = null;

	/**
	 * The constructor sets this to the default notification sound, so it stays non-null unless a
	 * caller sets null.
	 */
	private Uri ringtoneUri;
	
	public void setIlluminationColor(String illuminationColor) {
		try {
			this.illuminationColor = illuminationColor;
		} catch (RingSettingException e) {
		}
	}
	public String getIlluminationColor() {
		return illuminationColor;
	}	
	
	public void setIlluminationPattern(int illuminationPattern) {
		try {
			this.illuminationPattern = illuminationPattern;
		} catch (RingSettingException e) {
		}
	}
	public int getIlluminationPattern() {
		return illuminationPattern;
	}
	
	public void setVibrateMode(int vibrateMode) {
		try {
			this.vibrateMode = vibrateMode;
		} catch (RingSettingException e) {
		}
	}
	
	public int getVibrateMode() {
		return vibrateMode;
	}	
	
	public void setRingtoneTitle(String ringtoneTitle) {
		try {
			this.ringtoneTitle = ringtoneTitle;
		} catch (RingSettingException e) {
		}
	}
	public String getRingtoneTitle() {
		return ringtoneTitle;
	}

	/** The name an address entry's slot is kept under (ConnectionMonitor, kind 4): its address, which the ring list
	 *  and the sound page hold as the ringtone title. */
	public void setSlotName(String slotName) {
		setRingtoneTitle(slotName);
	}

	/**
	 * Reads the same field as getRingtoneTitle, so setRingtoneTitle also changes the slot name.
	 */
	public String getSlotName() {
		return ringtoneTitle;
	}
	
	
	public void setIlluminationOnMs(int illuminationOnMs) {
		try {
			this.illuminationOnMs = illuminationOnMs;
		} catch (RingSettingException e) {
		}
	}
	public int getIlluminationOnMs() {
		return illuminationOnMs;
	}
	
	
	public void setRingtoneUri(Uri ringtoneUri) {
		try {
			this.ringtoneUri = ringtoneUri;
		} catch (RingSettingException e) {
		}
	}	
	public Uri getRingtoneUri() {
		return ringtoneUri;
	}
	
	
	public void setIlluminationTimeId(int illuminationTimeId) {
		try {
			this.illuminationTimeId = illuminationTimeId;
		} catch (RingSettingException e) {
		}
	}
	public int getIlluminationTimeId(){
		return illuminationTimeId;
	}
	
	public void setVibratePatternIndex(int patternIndex) {
		try {
			this.vibratePatternIndex = patternIndex;
		} catch (RingSettingException e) {
		}
	}	
	
	public int getVibratePatternIndex() {
		return vibratePatternIndex;
	}
	
	public void setIlluminationOffMs(int illuminationOffMs) {
		try {
			this.illuminationOffMs = illuminationOffMs;
		} catch (RingSettingException e) {
		}
	}
	public int getIlluminationOffMs() {
		return illuminationOffMs;
	}	

	/**
	 * Looks up the value string for vibratePatternIndex, parses it into a long array and starts a
	 * repeating vibration with it.
	 */
	public void playVibratePattern() {
		String[] pattern = null;

		pattern = CarrierMailApplication.getAppInstance()
				.getApplicationContext().getResources().getStringArray(
						R.array.property_ring_setting_vibrate_pattern_value);
		// An index of 0 or less, or one above the array length, does nothing and logs nothing;
		// with three entries, index 2 uses pattern[1].
		if (vibratePatternIndex > 0 && pattern != null
				&& pattern.length >= vibratePatternIndex) {
			// split("") breaks the chosen entry into single characters, and each one becomes one
			// pattern value.
			pattern = pattern[vibratePatternIndex - 1].split("");
			if (pattern != null && pattern.length > 0) {
				long[] values = new long[pattern.length];
				for (int i = 0; i < pattern.length; i++) {
					try {
						// Any character that is not a digit aborts with a logged error before the
						// vibrator is touched.
						values[i] = Long.parseLong(pattern[i]);
					} catch (Exception e) {
						log.error(StringResolver.valueOf("", 183), e);
						return;
					}
				}				
				// The vibrator is kept across calls until stopVibrate clears it; if the service
				// lookup yields null, the error is logged and nothing plays.
				if (vibrator == null) {
					vibrator = (Vibrator) CarrierMailApplication
							.getAppInstance().getSystemService(
									StringDecoder.lastIndexOf(16, ""));
					if (vibrator == null) {
						log.error(StringDecoder.lastIndexOf(94, ""));
						return;
					}
				}			
				// Repeat index 0 makes the vibrator loop the whole pattern from its start until
				// cancel is called; the first value is the delay before the motor turns on, then
				// the values alternate between on and off times.
				vibrator.vibrate(values, 0);
			} else {
				log.error(StringResolver.valueOf("", -6));
			}
		}
	}
	
	/**
	 * Cancels the running pattern and drops the vibrator, so the next play fetches it again; it
	 * does nothing if no vibrator was obtained.
	 */
	public void stopVibrate() {
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}				
	}
	
	
	public void setVibrateEnabled(boolean vibrate) {
		try {
			this.vibrateEnabled = vibrate;
		} catch (RingSettingException e) {
		}
	}
	
	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}
	
	/**
	 * Returns the illumination color labels from resources, or null if the lookup throws
	 * RingSettingException.
	 */
	public static String[] getIlluminationColorEntries() {
		String[] result = null;
		try {
			result = CarrierMailApplication.getAppInstance()
					.getApplicationContext().getResources().getStringArray(
							R.array.property_ring_setting_illumination_color_entry);
		} catch (RingSettingException e) {
		}
		return result;
	}
	
	public void reset() {
	}
	
	/**
	 * Starts each instance with the system default notification sound URI; the other fields keep
	 * their declared defaults.
	 */
	public CacheItem() {
		this.ringtoneUri = RingtoneManager.
				getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}
	
	/**
	 * Returns the vibrate pattern labels; playVibratePattern reads the separate value array
	 * instead.
	 */
	public static String[] getVibratePatternEntries() {
		String[] result = null;
		try {
			result = CarrierMailApplication.getAppInstance()
					.getApplicationContext().getResources().getStringArray(
							R.array.property_ring_setting_vibrate_pattern_entry);
		} catch (RingSettingException e) {
		}
		return result;
	}
	
	/**
	 * Returns the number of vibrate pattern labels, or 0 when the array is null.
	 */
	public static int getVibratePatternEntryCount() {
		int result = 0;
		String[] array = CarrierMailApplication.getAppInstance().
			getApplicationContext().getResources().getStringArray(
		    R.array.property_ring_setting_vibrate_pattern_entry);
		result = array == null ? 0 : array.length;
		return result;
	}
}
