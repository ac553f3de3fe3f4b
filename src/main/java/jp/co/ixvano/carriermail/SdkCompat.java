/*
 * Decides whether the runtime can run a fetch; SyncFetchTask fails with UNSUPPORTED when it
 * returns false.
 */
package jp.co.ixvano.carriermail;

import android.os.Build;

public final class SdkCompat {
    private static final Logger logger;
    private static final boolean DEBUG_ENABLED = false;
    private SdkCompat() {}

    static {
        logger = LogFactory.getLogger(a1k.valueOf("", 2079));
    }

    /**
     * True by default. Only STANDARD and EXTENDED devices below API 17 are checked against the
     * host list, and an SdkUnavailableException from either lookup gives false.
     */
    public static boolean isSupported() {

        boolean result = true;
        try {
            DeviceKind dk = RuntimeSettings.getService();
            switch (dk) {
                case STANDARD:
                case EXTENDED:
                    // Platforms below API 17 need an extra compatibility check
                    if (Build.VERSION.SDK_INT < 17) {
                        result = AppContext.isCompatible(ServerConfig.getHostList());
                    }
                    break;
                default:
                    break;
            }
        } catch (SdkUnavailableException e) {
            result = false;
        }
        return result;
    }
}
