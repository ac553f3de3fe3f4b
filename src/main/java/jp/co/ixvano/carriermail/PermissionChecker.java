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
    public int readModeCode() { return getInt("modeCode"); }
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
    public int readTypeB() { return getInt("typeB"); }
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
    public Uri slotValueA(int slot) { return readRingtoneA(slot); }
    public Uri slotColorA(int slot) { return readRingtoneA(slot); }
    public int slotValueB(int slot) { return readOnSecondsA(slot); }
    public int slotOnA(int slot) { return readOnSecondsA(slot); }
    public boolean slotValueC(int slot) { return readEnabledA(slot); }
    public boolean slotVibrateA(int slot) { return readEnabledA(slot); }
    public String slotValueD(int slot) { return readTitleA(slot); }
    public String slotTitleA(int slot) { return readTitleA(slot); }
    public int slotValueE(int slot) { return readPatternA(slot); }
    public int slotPatternA(int slot) { return readPatternA(slot); }
    public int slotValueF(int slot) { return readOffSecondsA(slot); }
    public int slotOffA(int slot) { return readOffSecondsA(slot); }
    public void clearSlotRingtone(int slot) { put(slot("ringtone", slot), null); }
    public void clearSlotTitle(int slot) { put(slot("title", slot), null); }
    public void clearSlotVibrate(int slot) { put(slot("vibrate", slot), null); }
    public void clearSlotPattern(int slot) { put(slot("pattern", slot), null); }
    public void clearSlotOnSeconds(int slot) { put(slot("onSeconds", slot), null); }
    public void clearSlotOffSeconds(int slot) { put(slot("offSeconds", slot), null); }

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
    public void clearSlotA(int slot) { clearCopy("A", slot); }
    public void clearSlotB(int slot) { clearCopy("B", slot); }
    public void clearSlotC(int slot) { clearCopy("C", slot); }
    public void clearSlotD(int slot) { clearCopy("D", slot); }
    public void clearSlotE(int slot) { clearCopy("E", slot); }
    public void clearSlotF(int slot) { clearCopy("F", slot); }

    private void clearCopy(String copy, int slot) {
        put(slot("name" + copy, slot), null);
        put(slot("id" + copy, slot), null);
    }
}
