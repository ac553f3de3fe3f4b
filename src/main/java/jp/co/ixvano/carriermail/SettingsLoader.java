package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps count of the local mail changes that the next sync has to send (marked while a batch of changes is under way,
 * cleared when a sync has sent them), hands out each account's mail store, and holds the sync settings.
 */
public class SettingsLoader {

    public enum MailSettingsKey {
        SYNC_MODE
    }

    public enum SettingResult {
        ON, OFF
    }

    /** What applying one server item to the store gave. */
    public enum ResponseHolder {
        SUCCESS, FAILED
    }

    private static final String PREFS = "settings_loader";
    private static final SettingsLoader INSTANCE = new SettingsLoader();

    private Context context;
    private boolean enabled = true;
    private int pending;
    private boolean fullChange;
    private int updateDepth;

    public static SettingsLoader getInstance() {
        return INSTANCE;
    }

    public static SettingsLoader getSettings() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return (context != null ? context : AppContext.getContext()).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the pending count kept from the last run. */
    public synchronized void load(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        reload();
    }

    public synchronized void reload() {
        SharedPreferences prefs = prefs();
        pending = prefs.getInt("pending", 0);
        fullChange = prefs.getBoolean("fullChange", false);
        enabled = true;
    }

    private void save() {
        prefs().edit().putInt("pending", pending).putBoolean("fullChange", fullChange).apply();
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Marks one local change for the next sync (full: the whole mailbox has to be sent again). */
    public synchronized void markDirty(boolean full) {
        if (!enabled) return;
        pending++;
        fullChange |= full;
        save();
    }

    /** The number of local changes waiting for a sync. */
    public synchronized int getCount() {
        return pending;
    }

    public synchronized void beginUpdate() {
        updateDepth++;
    }

    public synchronized void endUpdate() {
        endUpdate(false);
    }

    /** Ends a batch of changes; changed: the batch left a change for the next sync. */
    public synchronized void endUpdate(boolean changed) {
        if (updateDepth > 0) updateDepth--;
        if (changed) markDirty(false);
    }

    /** A sync has sent the changes. */
    public synchronized void notifyChange() {
        pending = 0;
        save();
    }

    /** A sync has sent the whole mailbox. */
    public synchronized void notifyFullChange() {
        pending = 0;
        fullChange = false;
        save();
    }

    public MailStore3 getMailStore(MailStore4 account) {
        return account == null ? null : account.getMailStore();
    }

    public SettingResult get(MailSettingsKey key) {
        return SettingResult.valueOf(prefs().getString("setting." + key.name(), SettingResult.ON.name()));
    }

    public void set(MailSettingsKey key, SettingResult value) {
        prefs().edit().putString("setting." + key.name(), value.name()).apply();
    }
}
