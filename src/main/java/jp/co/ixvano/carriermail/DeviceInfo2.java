package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's own settings on this device (kept in shared preferences): display and notification modes, the save
 * location, the theme, the sound settings per list, the fixed-phrase pages. Screens that show settings listen for
 * their changes ({@link PreferenceListener}).
 */
public class DeviceInfo2 {

    /** A screen that shows settings and is told when one changes. */
    public interface PreferenceListener extends SharedPreferences.OnSharedPreferenceChangeListener {
        default void onPreferenceTabChanged(int position) {
        }
    }

    /** An activity that tells its fragments which viewer contains them (ConnectionMonitor's, under this name too). */
    public interface ViewerTypeProvider extends ConnectionMonitor.ViewerTypeProvider {
        int getContainViewerType();
    }

    private static final String PREFS = "device_info";
    private static final String SEP = "\n";
    /** The shared preferences keep their listeners weakly; the registered ones are held here. */
    private static final Set<PreferenceListener> LISTENERS = new HashSet<PreferenceListener>();

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void addListener(PreferenceListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removeListener(PreferenceListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    public static void register(PreferenceListener listener) {
        addListener(listener);
    }

    public static void unregister(PreferenceListener listener) {
        removeListener(listener);
    }

    private int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    private void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    // ---- modes ----

    public int getDefaultMessageType() {
        return getInt("default_message_type");
    }

    public int getModeSetting() {
        return getInt("mode_setting");
    }

    public int getLayoutType() {
        return getInt("layout_type");
    }

    public int getMode() {
        return getInt("mode");
    }

    public void applyMode(int mode) {
        putInt("mode", mode);
    }

    public void enableMode(int flag) {
        putInt("mode", getMode() | flag);
    }

    public void disableMode(int flag) {
        putInt("mode", getMode() & ~flag);
    }

    public int getNotifyMode() {
        return getInt("notify_mode");
    }

    public void setNotifyMode(int mode) {
        putInt("notify_mode", mode);
    }

    public int getCarrierNotifyMode() {
        return getInt("carrier_notify_mode");
    }

    public int getBulkDeletionMode() {
        return getInt("bulk_deletion_mode");
    }

    public int getNetworkType() {
        return getInt("network_type");
    }

    public int getPrimarySimSlot() {
        return getInt("primary_sim_slot");
    }

    public int getSecondarySimSlot() {
        return getInt("secondary_sim_slot");
    }

    public void setState(int state) {
        putInt("state", state);
    }

    /** The packages the mail editor may hand a mail to. */
    public String[] getCooperatePackages() {
        String value = prefs().getString("cooperate_packages", "");
        return value.length() == 0 ? new String[0] : value.split(SEP);
    }

    public String getPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    // ---- save location ----

    public int getSaveLocation() {
        return getInt("save_location");
    }

    public String getSavedPath() {
        return prefs().getString("saved_path", null);
    }

    public void setSavedPath(String path) {
        prefs().edit().putString("saved_path", path).apply();
    }

    /** Keeps the bytes (the editor's saved model) in the app's files: 10000 when done, 10002 when they can't be. */
    public int save(byte[] data) {
        File file = new File(AppContext.getContext().getFilesDir(), "device_info.dat");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return 10000;
        } catch (IOException e) {
            return 10002;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    // ---- theme ----

    public String getThemeId() {
        return prefs().getString("theme_id", null);
    }

    public void setThemeId(String themeId) {
        prefs().edit().putString("theme_id", themeId).apply();
    }

    // ---- sound settings ----

    // The ring lists of addresses (4) and groups (5) are ConnectionMonitor's slots of that kind, which the sound page
    // of an entry reads at the entry's position (loadSettings); a new entry carries its kind as illuminationTimeId.

    public CacheItem[] load(int listType) {
        return new ConnectionMonitor().buildItems(listType);
    }

    public void add(CacheItem item) {
        new ConnectionMonitor().applyCacheItem(item);
    }

    public void update(int position, CacheItem item) {
        new ConnectionMonitor().applyItemAt(position, item);
    }

    public void saveAll(CacheItem[] items) {
        new ConnectionMonitor().applyCacheItems(items);
    }

    public int getCount(int listType) {
        return new ConnectionMonitor().countItems(listType);
    }

    /** Clears the slot at the position; {@link #finishDelete(int)} then moves the kept ones to the front. */
    public void delete(int listType, int position) {
        new ConnectionMonitor().clearItem(listType, position);
    }

    public void finishDelete(int listType) {
        new ConnectionMonitor().clearKind(listType);
    }

    /** The sound settings of the menu (one for each index): ConnectionMonitor's store of each kind (the menu's id). */
    public CacheItem[] loadSettings(int menuId) {
        return new ConnectionMonitor().buildItems(menuId);
    }

    /** Keeps the setting at the index of its kind's list (the kind the item was loaded with). */
    public void setSettings(int index, CacheItem setting) {
        new ConnectionMonitor().applyItemAt(index, setting);
    }

    // ---- fixed-phrase pages ----

    public String[] readPages() {
        String[] pages = new String[prefs().getInt("page_count", 0)];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = prefs().getString("page_" + (i + 1), "");
        }
        return pages;
    }

    /** Writes the page (numbered from 1); 10000 (the app's success code, which the phrase editor checks) when done. */
    public int writePage(int page, String text) {
        prefs().edit().putString("page_" + page, text == null ? "" : text)
                .putInt("page_count", Math.max(page, prefs().getInt("page_count", 0))).apply();
        return 10000;
    }

    public void resetPage(int page) {
        writePage(page, "");
    }
}
