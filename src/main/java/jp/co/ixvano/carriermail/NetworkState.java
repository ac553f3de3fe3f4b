package jp.co.ixvano.carriermail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * The state of the device's connections and storage, and of the account at the carrier's service: the error the
 * service reported last (kept in the preferences) and whether a changed carrier account calls for a new set-up.
 */
public class NetworkState {

    public enum State {
        CONNECTED, DISCONNECTED
    }

    /** The carrier service's answer about the account. */
    public static class Status {
        private final ErrorCode errorCode;
        private final String account;

        public Status(ErrorCode errorCode, String account) {
            this.errorCode = errorCode;
            this.account = account;
        }

        public ErrorCode getErrorCode() {
            return errorCode;
        }

        public String getAccount() {
            return account;
        }
    }

    private static final String PREFS = "network_state";
    private static final String KEY_ERROR = "error";
    private static final NetworkState INSTANCE = new NetworkState();

    public static NetworkState getInstance() {
        return INSTANCE;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static boolean isConnected(int type) {
        ConnectivityManager cm = connectivity();
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && (type < 0 || info.getType() == type);
    }

    /** The state of the active connection (any type: pass 0 or a negative type; else that ConnectivityManager type). */
    public static State getState(int type) {
        return isConnected(type > 0 ? type : -1) ? State.CONNECTED : State.DISCONNECTED;
    }

    public static boolean isWifiAvailable() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileAvailable() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isExternalReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalRoot() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isInternalReady() {
        return AppContext.getContext().getFilesDir() != null;
    }

    public static String getInternalRoot() {
        return AppContext.getContext().getFilesDir().getPath();
    }

    /** The error the carrier's service reported last, NONE when it reported none. */
    public ErrorCode getCode() throws ApiException {
        return getCurrentError();
    }

    public ErrorCode getCurrentError() {
        String name = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ERROR, null);
        return name == null ? ErrorCode.NONE : ErrorCode.valueOf(name);
    }

    /** Records the error the carrier's service reported (NONE clears it). */
    public void setCode(ErrorCode code) {
        AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ERROR, code == null || code == ErrorCode.NONE ? null : code.name()).apply();
    }

    /** The account's status: the last error reported and the carrier account the device is on now. */
    public static Status queryStatus() throws ApiException {
        if (!AppContext.isOnline()) {
            throw new ApiException();
        }
        return new Status(INSTANCE.getCode(), AppContext.getCarrierId());
    }

    /** Whether the carrier account differs from the one the app was set up with ("" or none: no account kept). */
    private static boolean accountChanged() {
        String stored = PermissionChecker.getInstance().getPendingAccount();
        String current = AppContext.getCarrierId();
        return stored != null && !stored.isEmpty() && !stored.equals(current);
    }

    public static boolean requiresSetup(Status status) {
        return status.getErrorCode() != ErrorCode.NONE || accountChanged();
    }

    public static boolean requiresLogin(Status status) {
        return status.getErrorCode() == ErrorCode.AUTH_EXPIRED || status.getErrorCode() == ErrorCode.AUTH_ERROR
                || accountChanged();
    }

    public static boolean requiresReset() {
        return accountChanged();
    }

    public static boolean shouldDisconnect() throws ApiException {
        return accountChanged();
    }

    public static boolean shouldClear() throws ApiException {
        return accountChanged() || INSTANCE.getCode() == ErrorCode.SERVICE_DISABLED;
    }

    public static boolean shouldReset() {
        return accountChanged();
    }
}
