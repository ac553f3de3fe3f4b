package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The carrier account's settings as this device keeps them (its preferences): the address and whether it is verified,
 * its numbered texts and counts, two stored ids, and the mode, delay, limit and key values that the environment
 * check compares with the account store.
 */
public class CarrierAccount {

    private static final String PREFS = "carrier_account";

    private final SharedPreferences prefs;

    public CarrierAccount(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String slot(String name, int index) {
        return name + "." + index;
    }

    public String getAddress() { return prefs.getString("address", null); }
    public void setAddress(String address) { prefs.edit().putString("address", address).apply(); }
    public boolean isVerified() { return prefs.getBoolean("verified", false); }
    public void setVerified(boolean verified) { prefs.edit().putBoolean("verified", verified).apply(); }

    public String getName() { return prefs.getString("name", null); }
    public String getCarrierName() { return prefs.getString("carrierName", ""); }
    public String getKey() { return prefs.getString("key", null); }
    public String getSignature() { return prefs.getString("signature", null); }
    public boolean isEnabled() { return prefs.getBoolean("enabled", false); }
    public int getMode() { return prefs.getInt("mode", 0); }
    public int getType() { return prefs.getInt("type", 0); }
    public int getDelay() { return prefs.getInt("delay", 0); }
    public int getLimit() { return prefs.getInt("limit", 0); }
    public long getPayload() { return prefs.getLong("payload", 0L); }

    /** A named setting. */
    public String getSetting(String name) { return prefs.getString("setting." + name, null); }
    public void setSetting(String name, String value) { prefs.edit().putString("setting." + name, value).apply(); }

    // numbered values
    public String getText(int index) { return prefs.getString(slot("text", index), null); }
    public String getAltText(int index) { return prefs.getString(slot("altText", index), null); }
    public String getMappedValue(int index) { return prefs.getString(slot("mapped", index), null); }
    public String getFiltered(int index) { return prefs.getString(slot("filtered", index), null); }
    public int getIndex(int index) { return prefs.getInt(slot("index", index), 0); }
    public int getCount(int index) { return prefs.getInt(slot("count", index), 0); }
    /** A stored number (CarrierMailStore reads 1 and 4 into lastSyncStart/lastSyncEnd, which MessageCache uses as folder ids). */
    public long getLong(int index) { return prefs.getLong(slot("long", index), 0L); }
    public void setLong(int index, long value) { prefs.edit().putLong(slot("long", index), value).apply(); }
}
