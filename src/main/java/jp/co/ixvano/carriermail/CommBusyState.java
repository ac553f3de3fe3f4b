package jp.co.ixvano.carriermail;

/**
 * Whether the app's mail communication is under way, and so whether an operation may start now. The app starts
 * and stops it ({@link #start()}, {@link #stop()}); nothing in the program marks an operation busy, so every
 * question is answered from the started state alone.
 */
public class CommBusyState {

    /** What an operation may do now. */
    public enum SettingResult {
        OK, ON, OFF, ENABLED, DISABLED, IDLE, SUCCESS, ACCEPTED, REJECTED, ACCOUNT_SWITCHING, TASK_RUNNING,
        UI_TASK_RUNNING, UNAVAILABLE, BROWSER_LINKED, OFFLINE, NETWORK_PENDING, NO_FOLDER, AUTO_SENDING,
        SCREEN_DISABLED, ON_CARRIER, LICENSE_REQUIRED, FOLDER_CHANGING, CARRIER_RESTRICTED
    }

    /** The operations that ask. */
    public enum MailSettingsKey {
        PRIMARY, SETTING_KEY, SYNC_MODE, SYNC_ON_START, SYNC_ON_FOREGROUND, SYNC_ON_BACKGROUND, SCHEDULED_SYNC,
        MAIL_SERVICE, MAIL_EDIT, MAIL_WRITE, MAIL_SAVE, MY_ADDRESS, DETAIL_REQUEST, CREATE_FOLDER, OPEN_FILE,
        OPEN_ATTACHMENT
    }

    /**
     * The state behind a screen's item: the folder whose work runs (CarrierMailCodes.codeForFolder gives its dialog),
     * a licence check to make first, or nothing (IDLE: the item may go on).
     */
    public enum State {
        IDLE, DRAFTS, UNSENT, SENT, INBOX, OUTBOX, ARCHIVE, TRASH, LICENSE_CHECK_REQUIRED
    }

    private static final CommBusyState INSTANCE = new CommBusyState();

    private volatile boolean started;

    public static CommBusyState getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isEnabled() {
        return started;
    }

    public boolean isIdle() {
        return true;
    }

    public SettingResult get(MailSettingsKey key) {
        return isIdle() ? SettingResult.IDLE : SettingResult.TASK_RUNNING;
    }

    /** OK when the operation may start now. */
    public SettingResult getSetting(MailSettingsKey key) {
        return isIdle() ? SettingResult.OK : SettingResult.TASK_RUNNING;
    }

    public SettingResult getSettingValue(MailSettingsKey key) {
        return isIdle() ? SettingResult.SUCCESS : SettingResult.REJECTED;
    }

    /** 0 when the operation may start. */
    public int getBusyState(MailSettingsKey key) {
        return isIdle() ? 0 : 1;
    }

    public SettingResult getSettingResult(int itemId) {
        return isIdle() ? SettingResult.OK : SettingResult.TASK_RUNNING;
    }

    public State getState(int itemId) {
        return State.IDLE;
    }

    public DbStatus getState() {
        return started ? DbStatus.READY : DbStatus.NONE;
    }

    public boolean isAutoSending() {
        return false;
    }

    public boolean isBrowserLinkAvailable() {
        return false;
    }

    public boolean isBrowserLinkEnabled() {
        return false;
    }

    public boolean isBrowserLinkOff() {
        return true;
    }
}
