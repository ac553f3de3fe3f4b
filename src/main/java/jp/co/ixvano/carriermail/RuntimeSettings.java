/*
 * Fixed build settings: the debug and trace flags are off, and the service is PRODUCTION with log
 * level RELEASE, both set once when the class is initialised.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class RuntimeSettings {
    public static final boolean debugEnabled = false;
    public static final boolean traceEnabled = false;

    private static DeviceKind service;
    
    private static final DcmPrettyLog.Level logLevel;
    static {
        DcmPrettyLog.Level tmp = null;
        try {
            service = DeviceKind.PRODUCTION;
            tmp = DcmPrettyLog.Level.RELEASE;
        } catch (SettingsInitException e) {
            // do nothing.
        }
        // logLevel stays null only if SettingsInitException is thrown before its assignment.
        logLevel = tmp;
    }

    public static DeviceKind getService() {
        return service;
    }

    public static DcmPrettyLog.Level getLogLevel() {
        return logLevel;
    }

}
