package jp.co.ixvano.carriermail;

/**
 * Stand-in for the usage-statistics service the app reports to (no such service is rebuilt): it keeps the events,
 * flags and results the app records in memory, so that they can be read back ({@link #getRecords()}) and cleared.
 */
public class Analytics {

    public enum Event { EULA_SHOWN, SETUP_COMPLETED, SYNC, TRANSFER_STOPPED, SUMMARY, PRIMARY, SECONDARY, PROMPT }
    public enum NotifyReason { BEGIN, END, CLEANUP, CLOUD_SYNC, VERSION_CHECK, LICENSE_ERROR, FLAGS_CHANGED }
    public enum Flag { MAIN_SCREEN_SHOWN }
    public enum Outcome { SUCCESS, FAILURE, CANCELLED }
    public enum Slot { FIRST, SECOND, THIRD }
    public enum Reason { REPLACED }
    public enum Status { NOT_RECEIVED }
    public enum Trigger { NOTIFICATION }
    public enum SetupEvent { STARTED }
    public enum MigrationEvent { COMPLETED }
    public enum Progress { STARTED }
    public enum Notice { EMPTY_RECIPIENTS }
    public enum MailType { CARRIER, CLOUD }
    public enum MailRoute { DEFAULT, PRIMARY, SECONDARY }
    public enum Category { PENDING }
    public enum Action { CLASSIFIED, OVER_LIMIT }

    private static final Analytics INSTANCE = new Analytics();

    private final java.util.List<String> records = new java.util.ArrayList<String>();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    /** What has been recorded since the last clear, one line an entry. */
    public synchronized java.util.List<String> getRecords() {
        return new java.util.ArrayList<String>(records);
    }

    public void logEvent(Object... values) {
        add("logEvent", values);
    }

    public void onCategoryDeleted(Object... values) {
        add("onCategoryDeleted", values);
    }

    public void onCategorySelected(Object... values) {
        add("onCategorySelected", values);
    }

    public void onManagerInitialized(Object... values) {
        add("onManagerInitialized", values);
    }

    public void onNewArrivalDeleted(Object... values) {
        add("onNewArrivalDeleted", values);
    }

    public void onNewArrivalSelected(Object... values) {
        add("onNewArrivalSelected", values);
    }

    public void onSendDeleted(Object... values) {
        add("onSendDeleted", values);
    }

    public void onSendInterrupted(Object... values) {
        add("onSendInterrupted", values);
    }

    public void record(Object... values) {
        add("record", values);
    }

    public void recordContent(Object... values) {
        add("recordContent", values);
    }

    public void recordEvent(Object... values) {
        add("recordEvent", values);
    }

    public void recordNotice(Object... values) {
        add("recordNotice", values);
    }

    public void recordResult(Object... values) {
        add("recordResult", values);
    }

    public void recordResultWithError(Object... values) {
        add("recordResultWithError", values);
    }

    public void recordRoute(Object... values) {
        add("recordRoute", values);
    }

    public void recordProgress(Object... values) {
        add("recordProgress", values);
    }

    public void recordProgressCount(Object... values) {
        add("recordProgressCount", values);
    }

    public void report(Object... values) {
        add("report", values);
    }

    public void reportSlot(Object... values) {
        add("reportSlot", values);
    }

    public void send(Object... values) {
        add("send", values);
    }

    public void sendEvent(Object... values) {
        add("sendEvent", values);
    }

    public void sendNotification(Object... values) {
        add("sendNotification", values);
    }

    public void setCompleted(Object... values) {
        add("setCompleted", values);
    }

    public void setFlag(Object... values) {
        add("setFlag", values);
    }

    public void setReason(Object... values) {
        add("setReason", values);
    }

    public void start(Object... values) {
        add("start", values);
    }

    public void startSession(Object... values) {
        add("startSession", values);
    }

    public void track(Object... values) {
        add("track", values);
    }

    public synchronized boolean hasPendingData() {
        return !records.isEmpty();
    }

    /** Hands the records on (to nothing: there is no service) and forgets them. */
    public void flush() {
        clear();
    }

    public synchronized void clear() {
        records.clear();
    }

    private synchronized void add(String name, Object... values) {
        StringBuilder line = new StringBuilder(name);
        for (Object value : values) {
            line.append(' ').append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
        }
        records.add(line.toString());
    }
}
