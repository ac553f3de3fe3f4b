package jp.belsabex.android.mua.compat.view;

import android.content.Context;

/**
 * The device type that the views' model-specific branches test (0x175 is the one model with its own
 * handling of sizes, selection and emoji input). No model table ships with this build, so every
 * device is of the generic type 0 and the emoji-length workaround is off.
 */
public final class FeatureFlags {
	public static final int DEVICE_TYPE_GENERIC = 0;

	private static int deviceType = DEVICE_TYPE_GENERIC;
	private static boolean emojiLengthWorkaround = false;

	private FeatureFlags() {
	}

	/** Settles the device type; called by each view before it is measured. */
	public static synchronized void init(Context context) {
		deviceType = DEVICE_TYPE_GENERIC;
		emojiLengthWorkaround = false;
	}

	public static synchronized int getDeviceType() {
		return deviceType;
	}

	public static synchronized boolean isEmojiLengthWorkaroundEnabled() {
		return emojiLengthWorkaround;
	}
}
