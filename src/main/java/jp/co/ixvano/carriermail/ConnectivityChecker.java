/*
 * Reports the device's current network connection type and whether it can be used, reading the
 * active network from the platform ConnectivityManager. The application context, logger and
 * forceOffline are set once in the static initializer. Each instance looks up its manager from
 * that context at construction, so the context must be available before the class is loaded.
 * getConnectionType also requires the active network to be connected and available before
 * classifying it, while getActiveType classifies it with no such check. isNetworkUsable builds on
 * getActiveType, and isCarrierAvailable defers to NetworkStateMonitor unless forceOffline is set.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * コネクティビティ状態クラス
 */
public final class ConnectivityChecker {
    private static final boolean DEBUG_MODE = false;

    /**
     * When true, isCarrierAvailable logs a warning and returns true without consulting
     * NetworkStateMonitor.
     */
    private static boolean forceOffline;

    private static Context appContext;
    private static DcmPrettyLog log;
    /**
     * Runs on every construction, so each instance holds the manager from its own getSystemService
     * lookup, which may be null.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager)
            ConnectivityChecker.appContext.getSystemService(StringDecoder.valueOf("", 1645));

    static {
        try {
            forceOffline = false;
            appContext = AppContext.getContext();
            log = LogFactory.getLogger(StringDecoder.valueOf("", 153));
        } catch (NetworkException2 ex) {
        }
    }

    /**
     * Creates a new checker on every call rather than caching one, and returns null if
     * construction throws NetworkException2.
     */
    public static ConnectivityChecker getInstance() {
        ConnectivityChecker result = null;
        try {
            result = new ConnectivityChecker();
        } catch (NetworkException2 nwxc) {
        }
        return result;
    }

    /**
     * NetworkInfo の種別を ConnectionType に変換する。
     *
     * @param info NetworkInfo instance
     * @return ConnectionType values
     */
    private final ConnectionType toConnectionType(NetworkInfo info) {
        ConnectionType result = null;
        try {
            // A null NetworkInfo means there is no active network, which maps to NONE.
            if (info == null) {
                result = ConnectionType.NONE;
            } else {
                // WIFI maps to WIFI, and WiMAX, Bluetooth, dummy and Ethernet map to OTHER. Every
                // other type falls to MOBILE; for example, TYPE_MOBILE_MMS reaches default and
                // becomes MOBILE.
                switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    result = ConnectionType.WIFI; break;
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_DUMMY:
                case ConnectivityManager.TYPE_ETHERNET:
                    result = ConnectionType.OTHER; break;
                default:
                    result = ConnectionType.MOBILE; break;
                }
            }
        } catch (NetworkException2 nwxc) {
        }
        return result;
    }


    public ConnectionType getConnectionType() {
        ConnectionType result = null;
        // getSystemService can return null, and in that case no connection is reported.
        if (this.connectivity == null) {
            result = ConnectionType.NONE;
        } else {
            NetworkInfo activeNetwork = this.connectivity.getActiveNetworkInfo();
            boolean connected =
                    activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
            // A connected network is classified by asking the manager again through getActiveType,
            // rather than by reusing activeNetwork.
            result = connected ? getActiveType() : ConnectionType.NONE;
        }
        return result;
    }


    public ConnectionType getActiveType() {
        ConnectionType result = null;
        try {
            result = this.connectivity == null
                    ? ConnectionType.NONE : toConnectionType(this.connectivity.getActiveNetworkInfo());
        } catch (NetworkException2 nwxc) {
        }
        return result;
    }


    /**
     * forceOffline が立っていれば常に true、それ以外は NetworkStateMonitor の判定結果
     *
     * @return 判定結果
     */
    public boolean isCarrierAvailable() {
        boolean result = false;
        try {
            // The flag's value is logged as a warning before the forced result is returned.
            if (forceOffline) {
                log.warn(StringDecoder.valueOf("", 5) + forceOffline);
                result = true;
            } else {
                result = NetworkStateMonitor.getInstance().isOverseas();
            }
        } catch (NetworkException2 nwxc) {
        }
        return result;
    }


    /**
     * Only WIFI and MOBILE can yield true; OTHER and NONE, and the NetworkException2 path, all
     * return false.
     */
    public boolean isNetworkUsable() {
        boolean result = false;
        try {
            ConnectionType type = getActiveType();
            if (type != ConnectionType.NONE) {
                if (type == ConnectionType.WIFI) {
                    result = true;
                } else if (type == ConnectionType.MOBILE) {
                    // Below API level 17, a mobile connection counts only when
                    // SdkCompat.isSupported() is true; from 17 onward any mobile connection
                    // counts.
                    if (Build.VERSION.SDK_INT < 17) {
                        if (SdkCompat.isSupported()) {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                }
            }
        } catch (NetworkException2 nwxc) {
        }
        return result;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private ConnectivityChecker() {
    }
}
