package jp.co.ixvano.carriermail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The application's context, set once by the Application (init), and the device facts the app
 * reads through it: SIM operator, network state, package data, the file selector's root folder.
 */
public final class AppContext {

    /** The file selector's start folder for each folder type (0 to 5): the storage root. */
    public static final String[] DEFAULT_PATHS;

    private static Holder instance;

    static {
        String root = getRootPath();
        DEFAULT_PATHS = new String[] {root, root, root, root, root, root};
    }

    /** The application context, with the app's own folders. */
    public static final class Holder extends ContextWrapper {

        private Holder(Context base) {
            super(base);
        }

        /** A folder for temporary files. */
        public String getTempDirPath() {
            return getCacheDir().getPath();
        }
    }

    private AppContext() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        instance = new Holder(app != null ? app : context);
    }

    public static Holder getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context get() {
        return instance;
    }

    /** The folder below which the file selector may move. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isTestMode() {
        return AppContextHelper.isTestMode();
    }

    /** The SIM operator (MCC and MNC), or null when there is none. */
    public static String getIdentifier() {
        TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getSimOperator() : null;
    }

    public static String getCarrierId() {
        String id = getIdentifier();
        return id == null || id.length() == 0 ? null : id;
    }

    public static String getCurrentCarrierId() {
        return getCarrierId();
    }

    /** The name of the first account on the device, "" when it has none. */
    public static String getAccountName() {
        Account[] accounts = AccountManager.get(instance).getAccounts();
        return accounts.length > 0 ? accounts[0].name : "";
    }

    /** Whether the system restricts the app's background data. */
    public static boolean isRestricted() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** The extra check for old platforms: there is a host list to connect to. */
    public static boolean isCompatible(List<String> hosts) {
        return hosts != null && !hosts.isEmpty();
    }

    /** The device's platform level, checked against the server's allowed codes. */
    public static int getDeviceCode() {
        return Build.VERSION.SDK_INT;
    }

    /** The app's version code, 0 when it can't be read. */
    public static int getAppId() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** When the package was last installed or updated, 0 when it is not installed. */
    public static long getPackageTime(String packageName) {
        try {
            return instance.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /** The signatures of the package, null when it is not installed. */
    public static Signature[] getSignatures(String packageName) {
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
