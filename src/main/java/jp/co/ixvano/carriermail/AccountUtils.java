package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * The account's settings that the mail services and screens read: the POP3 account (user, port), the SMTP server
 * (host, port) and the device capabilities the setting screens check. The values live in the app's default
 * preferences under the keys below, so a setting can point the services at any server (localhost in tests).
 */
public class AccountUtils {
    public static final String KEY_ACCOUNT_ENABLED = "account_enabled";
    public static final String KEY_ACCOUNT_USER_NAME = "account_user_name";
    public static final String KEY_ACCOUNT_PORT = "account_port";
    public static final String KEY_SMTP_ENABLED = "smtp_enabled";
    public static final String KEY_SMTP_HOST = "smtp_host";
    public static final String KEY_SMTP_PORT = "smtp_port";
    public static final String KEY_TEMPLATE_LIMIT = "template_limit";

    /** The standard POP3 and SMTP ports, used until a port is set. */
    public static final int DEFAULT_POP3_PORT = 110;
    public static final int DEFAULT_SMTP_PORT = 25;

    public static boolean illuminationSupported;
    public static boolean isActive;
    public static boolean keepCursor;
    public static boolean keepListPosition;
    public static boolean summaryEnabled;
    public static boolean useSharedRepository;
    public static boolean vibrationSupported;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** How many templates the template list may hold; no limit until one is set. */
    public static int getTemplateLimit(Context context) {
        return prefs(context).getInt(KEY_TEMPLATE_LIMIT, Integer.MAX_VALUE);
    }

    public static boolean isSmtpEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SMTP_ENABLED, false);
    }

    public static String getSmtpHost(Context context) {
        return prefs(context).getString(KEY_SMTP_HOST, null);
    }

    public static int getSmtpPort(Context context) {
        return prefs(context).getInt(KEY_SMTP_PORT, DEFAULT_SMTP_PORT);
    }

    /** The device's Android API level. */
    public static int getLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAccountEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ACCOUNT_ENABLED, false);
    }

    public static void setAccountEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ACCOUNT_ENABLED, enabled).apply();
    }

    public static String getAccountUserName(Context context) {
        return prefs(context).getString(KEY_ACCOUNT_USER_NAME, null);
    }

    public static int getAccountPort(Context context) {
        return prefs(context).getInt(KEY_ACCOUNT_PORT, DEFAULT_POP3_PORT);
    }
}
