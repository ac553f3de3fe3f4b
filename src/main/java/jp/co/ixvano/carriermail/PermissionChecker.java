package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The app's stored permission and notification settings: accounts, allowed packages, flags, codes and the numbered
 * slots of per-address notification settings. Each value lives in the app's preferences under the name of the member
 * that writes it (slot values also under their slot number).
 */
public class PermissionChecker {

    public enum ConnectionType {
        NORMAL, SPECIAL, MANAGED
    }

    private static final String PREFS = "permission_checker";
    private static PermissionChecker instance;

    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return prefs().getString(key, null);
    }

    private int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    private boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) editor.remove(key);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, value.toString());
        editor.apply();
    }

    private static String slot(String name, int index) {
        return name + "." + index;
    }

    private Uri getUri(String key) {
        String value = getString(key);
        return value == null ? null : Uri.parse(value);
    }

    // accounts and identifiers
    public String getCurrentAccount() { return getString("currentAccount"); }
    public void setCurrentAccount(String account) { put("currentAccount", account); }
    public String getPendingAccount() { return getString("carrierAccount"); }
    public void setCarrierAccount(String account) { put("carrierAccount", account); }
    public String getStoredUniqueId() { return getString("storedUniqueId"); }
    public void setStoredUniqueId(String id) { put("storedUniqueId", id); }
    public String getSupportedVersion() { return getString("supportedVersion"); }
    public void setErrorDetail(String detail) { put("errorDetail", detail); }
    public void setErrorState(String state) { put("errorState", state); }

    /** Records that the given account is being updated for the given reason (0 when no update is under way). */
    public void setUpdating(int reason, String account) {
        put("updatingReason", reason);
        put("updatingAccount", account);
    }

    public boolean isAllowed(String packageName) { return getBoolean("allowed." + packageName); }
    public void setAllowed(String packageName, boolean allowed) { put("allowed." + packageName, allowed); }

    // flags
    public boolean isCustomFlag() { return getBoolean("customFlag"); }
    public void setCustomFlag(boolean enabled) { put("customFlag", enabled); }
    public boolean isFlagE() { return getBoolean("flagE"); }
    public void setFlagEnabled(boolean enabled) { put("flagE", enabled); }
    public boolean isFlagI() { return getBoolean("flagI"); }
    public void setSecondaryFlag(boolean enabled) { put("flagI", enabled); }
    public boolean isFlagJ() { return getBoolean("flagJ"); }
    public void setTokenFlag(boolean enabled) { put("flagJ", enabled); }
    public boolean isFlagX() { return getInt("silentMode") == 1; }
    /** Whether a received mail from a contact opens the app (a stored flag; no screen of the tree sets it). */
    public boolean isContactedContact() { return getBoolean("contactedContact"); }
    public void setSilentMode(int mode) { put("silentMode", mode); }

    // strings
    public String readCustomString() { return getString("customString"); }
    public void setCustomString(String value) { put("customString", value); }
    public String readCustomKey() { return getString("tokenValue"); }
    public void setTokenValue(String token) { put("tokenValue", token); }
    public String readLabelA() { return getString("localName"); }
    public void setLocalName(String name) { put("localName", name); }
    public String readLabelA1() { return getString("ownValue"); }
    public void setOwnValue(String value) { put("ownValue", value); }
    public String readStringF() { return getString("stringF"); }

    // codes
    public ConnectionType readConnectionType() {
        int mode = getInt("rawMode");
        ConnectionType[] types = ConnectionType.values();
        return mode >= 0 && mode < types.length ? types[mode] : ConnectionType.NORMAL;
    }
    public void setRawMode(int mode) { put("rawMode", mode); }
    // modeCode and typeB hold ConnectionMonitor's codes 1/2 (its modes 0/1): unset is code 1, mode 0
    public int readModeCode() { return prefs().getInt("modeCode", 1); }
    public void writeModeValue(int code) { put("modeCode", code); }
    public int readTypeA() { return getInt("routeA"); }
    public void setRouteA(int code) { put("routeA", code); }
    public int readPrimary() { return getInt("routeB"); }
    public void setRouteB(int code) { put("routeB", code); }
    public int readSecondary() { return getInt("routeC"); }
    public void setRouteC(int code) { put("routeC", code); }
    public int readTertiary() { return getInt("routeD"); }
    public void setRouteD(int code) { put("routeD", code); }
    public int readQuaternary() { return getInt("routeE"); }
    public void setRouteE(int code) { put("routeE", code); }
    public int readQuinary() { return getInt("routeF"); }
    public void setRouteF(int code) { put("routeF", code); }
    public int readSenaryValue() { return getInt("routeG"); }
    public void setRouteG(int code) { put("routeG", code); }
    public int readSeptenaryValue() { return getInt("routeH"); }
    public void setRouteH(int code) { put("routeH", code); }
    public int readOrderC() { return getInt("routeI"); }
    public void setRouteI(int code) { put("routeI", code); }
    public int readTypeB() { return prefs().getInt("typeB", 1); }
    public void writeTypeB(int value) { put("typeB", value); }
    public int readStoredValue() { return getInt("storedValue"); }

    // numbered slots
    public int readIntSlot(int slot) { return getInt(slot("intSlot", slot)); }
    public void setIntValue(int slot, int value) { put(slot("intSlot", slot), value); }

    /** The number of named slots in use. */
    public int readCountB() {
        int count = 0;
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith("stringSlot.")) count++;
        }
        return count;
    }
    public String readSlotString(int slot) { return getString(slot("stringSlot", slot)); }

    public void setStringSlot(int slot, String value) {
        if (slot < 0) throw new IllegalArgumentException(String.valueOf(slot));
        put(slot("stringSlot", slot), value);
    }

    /** Clears the named slot and the notification settings stored for it. */
    public void resetKind(int kind) {
        put(slot("stringSlot", kind), null);
        for (String name : new String[] {"ringtone", "title", "vibrate", "pattern", "onSeconds", "offSeconds"}) {
            put(slot(name, kind), null);
        }
    }

    // notification settings per slot
    public Uri readRingtoneA(int kind) { return getUri(slot("ringtone", kind)); }
    public String readTitleA(int kind) { return getString(slot("title", kind)); }
    public boolean readEnabledA(int kind) { return getBoolean(slot("vibrate", kind)); }
    public int readPatternA(int kind) { return getInt(slot("pattern", kind)); }
    public int readOnSecondsA(int kind) { return getInt(slot("onSeconds", kind)); }
    public int readOffSecondsA(int kind) { return getInt(slot("offSeconds", kind)); }
    public void writeRingtoneA(Uri uri, int kind) { put(slot("ringtone", kind), uri); }
    public void writeTitleA(String title, int kind) { put(slot("title", kind), title); }
    public void writeEnabledA(boolean enabled, int kind) { put(slot("vibrate", kind), enabled); }
    public void writePatternA(int pattern, int kind) { put(slot("pattern", kind), pattern); }
    public void writeOnSecondsA(int seconds, int kind) { put(slot("onSeconds", kind), seconds); }
    public void writeOffSecondsA(int seconds, int kind) { put(slot("offSeconds", kind), seconds); }

    // slots kept by an address name (kind 4): each of the six values is stored with its own copy of the name (A-F)
    private static final String[] VALUES = {"ringtone", "onSeconds", "vibrate", "title", "pattern", "offSeconds"};
    private static final String[] COPIES = {"A", "B", "C", "D", "E", "F"};

    private static String named(int value, int slot) { return slot("nameSlot." + VALUES[value], slot); }
    private static String ided(int value, int slot) { return slot("idSlot." + VALUES[value], slot); }

    private void putNamed(int value, int slot, String name, Object v) {
        put(slot("name" + COPIES[value], slot), name);
        put(named(value, slot), v);
    }

    private void putIded(int value, int slot, long id, Object v) {
        put(slot("id" + COPIES[value], slot), id);
        put(ided(value, slot), v);
    }

    public Uri slotValueA(int slot) { return getUri(named(0, slot)); }
    public int slotValueB(int slot) { return getInt(named(1, slot)); }
    public boolean slotValueC(int slot) { return getBoolean(named(2, slot)); }
    public String slotValueD(int slot) { return getString(named(3, slot)); }
    public int slotValueE(int slot) { return getInt(named(4, slot)); }
    public int slotValueF(int slot) { return getInt(named(5, slot)); }
    public void writeSlotRingtone(int slot, String name, Uri uri) { putNamed(0, slot, name, uri); }
    public void writeSlotOnSeconds(int slot, String name, int seconds) { putNamed(1, slot, name, seconds); }
    public void writeSlotEnabled(int slot, String name, boolean enabled) { putNamed(2, slot, name, enabled); }
    public void writeSlotTitle(int slot, String name, String title) { putNamed(3, slot, name, title); }
    public void writeSlotPattern(int slot, String name, int pattern) { putNamed(4, slot, name, pattern); }
    public void writeSlotOffSeconds(int slot, String name, int seconds) { putNamed(5, slot, name, seconds); }
    public void clearSlotRingtone(int slot) { clearNamed(0, slot); }
    public void clearSlotOnSeconds(int slot) { clearNamed(1, slot); }
    public void clearSlotVibrate(int slot) { clearNamed(2, slot); }
    public void clearSlotTitle(int slot) { clearNamed(3, slot); }
    public void clearSlotPattern(int slot) { clearNamed(4, slot); }
    public void clearSlotOffSeconds(int slot) { clearNamed(5, slot); }

    private void clearNamed(int value, int slot) {
        put(slot("name" + COPIES[value], slot), null);
        put(named(value, slot), null);
    }

    // slots kept by a group id (kind 5): likewise, with six copies of the id
    public Uri slotColorA(int slot) { return getUri(ided(0, slot)); }
    public int slotOnA(int slot) { return getInt(ided(1, slot)); }
    public boolean slotVibrateA(int slot) { return getBoolean(ided(2, slot)); }
    public String slotTitleA(int slot) { return getString(ided(3, slot)); }
    public int slotPatternA(int slot) { return getInt(ided(4, slot)); }
    public int slotOffA(int slot) { return getInt(ided(5, slot)); }
    public void writeIdRingtone(int slot, long id, Uri uri) { putIded(0, slot, id, uri); }
    public void writeIdOnSeconds(int slot, long id, int seconds) { putIded(1, slot, id, seconds); }
    public void writeIdEnabled(int slot, long id, boolean enabled) { putIded(2, slot, id, enabled); }
    public void writeIdTitle(int slot, long id, String title) { putIded(3, slot, id, title); }
    public void writeIdPattern(int slot, long id, int pattern) { putIded(4, slot, id, pattern); }
    public void writeIdOffSeconds(int slot, long id, int seconds) { putIded(5, slot, id, seconds); }

    // the six copies of a slot's name and id, which must agree
    public String slotNameA(int slot) { return getString(slot("nameA", slot)); }
    public String slotNameB(int slot) { return getString(slot("nameB", slot)); }
    public String slotNameC(int slot) { return getString(slot("nameC", slot)); }
    public String slotNameD(int slot) { return getString(slot("nameD", slot)); }
    public String slotNameE(int slot) { return getString(slot("nameE", slot)); }
    public String slotNameF(int slot) { return getString(slot("nameF", slot)); }
    public long slotIdA(int slot) { return prefs().getLong(slot("idA", slot), -1L); }
    public long slotIdB(int slot) { return prefs().getLong(slot("idB", slot), -1L); }
    public long slotIdC(int slot) { return prefs().getLong(slot("idC", slot), -1L); }
    public long slotIdD(int slot) { return prefs().getLong(slot("idD", slot), -1L); }
    public long slotIdE(int slot) { return prefs().getLong(slot("idE", slot), -1L); }
    public long slotIdF(int slot) { return prefs().getLong(slot("idF", slot), -1L); }
    public void clearSlotA(int slot) { clearIded(0, slot); }
    public void clearSlotB(int slot) { clearIded(1, slot); }
    public void clearSlotC(int slot) { clearIded(2, slot); }
    public void clearSlotD(int slot) { clearIded(3, slot); }
    public void clearSlotE(int slot) { clearIded(4, slot); }
    public void clearSlotF(int slot) { clearIded(5, slot); }

    private void clearIded(int value, int slot) {
        put(slot("id" + COPIES[value], slot), null);
        put(ided(value, slot), null);
    }
}
