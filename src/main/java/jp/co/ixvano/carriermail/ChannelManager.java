package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The state of the app's channel to the carrier's cloud and licence servers: connected or not, the set-up stage, the
 * mailbox type in use, the sync state the server reported and the licence state. The licence state only turns VALID
 * when the licence server says so ({@link #setLicenseState}); until then the licence is not enabled.
 * The states are kept in the app's preferences; a failure to store them, or the licence server's refusal to connect,
 * is a {@link SettingsException3}.
 */
public class ChannelManager {

    private static final String PREFS = "channel_manager";
    private static final ChannelManager INSTANCE = new ChannelManager();

    private volatile boolean connected;
    private volatile boolean active;
    private volatile boolean busy;
    private volatile boolean initializing;
    private volatile boolean resetPending;
    private volatile Date lastUpdate;

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void store(String key, String value) throws SettingsException3 {
        if (!prefs().edit().putString(key, value).commit()) {
            throw new SettingsException3();
        }
        lastUpdate = new Date();
    }

    private <E extends Enum<E>> E read(String key, Class<E> type, E fallback) {
        String name = prefs().getString(key, null);
        return name == null ? fallback : Enum.valueOf(type, name);
    }

    // connection
    /** Opens the connection through the licence server; its refusal is a {@link SettingsException3}. */
    public void connect() throws SettingsException3 {
        if (LicenseServer.connect(AppContext.getContext().getPackageName()) != LicenseServer.Answer.GRANTED) {
            throw new SettingsException3();
        }
        connected = true;
        store("connected", Boolean.TRUE.toString());
    }

    public void disconnect() throws SettingsException3 {
        connected = false;
        active = false;
        store("connected", Boolean.FALSE.toString());
    }

    public void close() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** READY while connected, else null. */
    public MailFolderType.ConnectionStatus getConnectionState() {
        return connected ? MailFolderType.ConnectionStatus.READY : null;
    }

    // set-up
    public void beginInit() throws SettingsException3 {
        initializing = true;
        store("stage", null);
    }

    public void setState(MailFolderType.Stage stage) throws SettingsException3 {
        store("stage", stage.name());
        initializing = false;
    }

    public boolean isInitialized() {
        return read("stage", MailFolderType.Stage.class, null) == MailFolderType.Stage.INITIALIZED;
    }

    public void release() {
        initializing = false;
    }

    /** Whether no set-up or exchange is under way, so a new one may start. */
    public boolean isReady() {
        return !initializing && !busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isPending() {
        return initializing || resetPending;
    }

    public boolean isLocked() {
        return busy;
    }

    public void reset() {
        connected = false;
        active = false;
        busy = false;
        initializing = false;
        resetPending = false;
    }

    /** Resets once the exchange under way has ended. */
    public void deferReset() {
        resetPending = true;
    }

    public void resetAll() {
        reset();
        prefs().edit().clear().apply();
    }

    public void stop() throws SettingsException3 {
        active = false;
        store("active", Boolean.FALSE.toString());
    }

    public void resume() {
        active = Boolean.parseBoolean(prefs().getString("active", Boolean.FALSE.toString()));
        if (resetPending && !busy) {
            reset();
        }
    }

    // mailbox and sync
    public void setActive(boolean active) {
        this.active = active;
        prefs().edit().putString("active", Boolean.toString(active)).apply();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPreActive() {
        return connected && !active;
    }

    public void setMailboxType(MailboxType2 type) throws SettingsException3 {
        store("mailboxType", type.name());
    }

    public MailboxType2 getMailboxType() throws SettingsException3 {
        return read("mailboxType", MailboxType2.class, MailboxType2.DEFAULT);
    }

    public boolean isEnabled() {
        return read("mailboxType", MailboxType2.class, MailboxType2.DEFAULT) == MailboxType2.ENABLED;
    }

    public boolean isAccessDisabled() {
        return read("mailboxType", MailboxType2.class, MailboxType2.DEFAULT) == MailboxType2.DISABLED;
    }

    /** Forgets the mailbox type (ALL: and the sync state and set-up stage too). */
    public void clear(MailboxType2 type) throws SettingsException3 {
        store("mailboxType", null);
        if (type == MailboxType2.ALL) {
            store("syncState", null);
            store("stage", null);
        }
    }

    public SyncStatus.Result getState() throws SettingsException3 {
        return read("syncState", SyncStatus.Result.class, SyncStatus.Result.INACTIVE);
    }

    public void setState(SyncStatus.Result result) throws SettingsException3 {
        store("syncState", result.name());
    }

    /** Whether the server's sync state calls for a new folder sync. */
    public boolean needsRefresh() {
        return read("syncState", SyncStatus.Result.class, SyncStatus.Result.INACTIVE) == SyncStatus.Result.NEEDS_FOLDER_SYNC;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    // licence
    public MailFolderType.State getLicenseState() {
        return read("licenseState", MailFolderType.State.class, MailFolderType.State.UNKNOWN);
    }

    public MailFolderType.State getCurrentState() {
        return getLicenseState();
    }

    /** Records the licence server's answer. */
    public void setLicenseState(MailFolderType.State state) {
        prefs().edit().putString("licenseState", state.name()).apply();
    }

    public boolean isLicenseEnabled() {
        return getLicenseState() == MailFolderType.State.VALID;
    }
}
