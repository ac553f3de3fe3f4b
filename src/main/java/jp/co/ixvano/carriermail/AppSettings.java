package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The user's receive and notification settings, kept in the app's preferences: how new mail is checked (by polling at
 * an interval, or by push), over which networks, the ringtone picked in another app (kept with the sound settings),
 * and the small bits of screen state the app keeps.
 * Made writable or read-only; a read-only instance ignores the setters.
 */
public class AppSettings {

    private static final String PREFS = "app_settings";
    public static final int DEFAULT_INTERVAL_MINUTES = 15;

    private final SharedPreferences prefs;
    private final boolean writable;

    public AppSettings(Context context, boolean writable) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.writable = writable;
    }

    public static AppSettings getInstance() {
        return new AppSettings(AppContext.getContext(), false);
    }

    private void put(String key, Object value) {
        if (!writable) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, value == null ? null : value.toString());
        editor.apply();
    }

    // checking for new mail
    public boolean isPollingMode() { return prefs.getBoolean("pollingMode", true); }
    public void setPollingMode(boolean polling) { put("pollingMode", polling); }
    /** Whether the polling service runs already. */
    public boolean isPollingEnabled() { return prefs.getBoolean("pollingEnabled", false); }
    public void setPollingEnabled(boolean enabled) { put("pollingEnabled", enabled); }
    /** Whether the push service runs already. */
    public boolean isPushEnabled() { return prefs.getBoolean("pushEnabled", false); }
    public void setPushEnabled(boolean enabled) { put("pushEnabled", enabled); }
    public boolean isHistoryTransferEnabled() { return prefs.getBoolean("historyTransfer", false); }
    public boolean isAutoReceiveEnabled() { return prefs.getBoolean("autoReceive", true); }
    public void setAutoReceiveEnabled(boolean enabled) { put("autoReceive", enabled); }
    public boolean isMobileDataAllowed() { return prefs.getBoolean("mobileData", true); }
    public boolean isWifiOnly() { return prefs.getBoolean("wifiOnly", false); }

    /** The check interval in minutes. */
    public int getIntervalMinutes() { return prefs.getInt("interval", DEFAULT_INTERVAL_MINUTES); }
    public int getInterval() { return getIntervalMinutes(); }
    public void setIntervalMinutes(int minutes) { put("interval", minutes); }

    public boolean isAuthHeaderDisabled() { return prefs.getBoolean("authHeaderDisabled", false); }

    // notification and screen state
    /** The ringtone of the ring menu's item at slot (0: NORMAL, kind 1), kept where the sound pages read it. */
    public void setRingtone(Uri ringtone, int slot) {
        if (writable) PermissionChecker.getInstance().writeRingtoneA(ringtone, slot + 1);
    }
    public int getAddressBookTab() { return prefs.getInt("addressBookTab", 0); }
    public void setAddressBookTab(int tab) { put("addressBookTab", tab); }
    /** The state of the consent sent to the server (3: to send again, 4: sent). */
    public int getStatus() { return prefs.getInt("consentStatus", 0); }
    public void setStatus(int status) { put("consentStatus", status); }
}
