/*
 * Builds one user-agent string at class load from the device model, the app version name, the OS
 * release and the SDK level, joined with resolved separators. getUserAgent returns that cached
 * value. A failed package lookup or a null field contributes an empty string instead of failing
 * class initialisation.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class UserAgent {
    private static final String userAgent;

	static {
		Context context = AppContext.getContext();
		Logger logger = LogFactory.getLogger(StringResolver.valueOf("", -72));
		String model = Build.MODEL;
		String version = null;
		PackageInfo packageinfo = null;
		// Lookup failures are only logged, so version stays null and later becomes an empty
		// string.
		try {
			packageinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_INSTRUMENTATION);
		} catch (PackageManager.NameNotFoundException e) {
			logger.error(StringDecoder.lastIndexOf(144, ""), e);
		} catch (RuntimeException e) {
			logger.error(StringResolver.valueOf("", 41), e);
		}
		if (packageinfo != null) {
			version = packageinfo.versionName;
		}
		String os = Build.VERSION.RELEASE;
		String sdk = Integer.toString(Build.VERSION.SDK_INT);
		// Semicolons in the release are replaced with spaces, and a null release becomes empty.
		os = os == null ? "" : os.replace(';', ' ');
		// OS release and SDK level together take at most 46 characters
		if (sdk.length() < 46) {
			// With SDK "30" (2 characters), idx is 44, so a 50-character release keeps its first
			// 44 characters.
			int idx = 46 - sdk.length();
			os = os.length() > idx ? os.substring(0, idx) : os;
		} else {
			// An SDK string of 46 or more characters drops the release entirely and keeps only its
			// last 46 characters.
			os = "";
			sdk = sdk.substring(sdk.length() - 46);
		}
		model = model == null ? "" : model;
		version = version == null ? "" : version;
		userAgent = (((
				StringResolver.valueOf("", -62)
			+ model)
			+ StringResolver.valueOf("", 6))
			+ version)
			+ StringResolver.valueOf("", -48)
			+ os
			+ ""
			+ sdk
			+ "";
	}

	public static String getUserAgent() {
		return userAgent;
	}
}
