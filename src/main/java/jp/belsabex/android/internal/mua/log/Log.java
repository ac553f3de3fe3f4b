package jp.belsabex.android.internal.mua.log;

/**
 * The mail library's log: writes to android.util.Log what is at or above the lowest level
 * (android.util.Log's levels; VERBOSE and DEBUG are left out).
 */
public final class Log {

    private static final int LOWEST_LOG_LEVEL = android.util.Log.INFO;

    private Log() {
    }

    public static int getLowestLogLevel() {
        return LOWEST_LOG_LEVEL;
    }

    public static int v(String tag, String msg) {
        return LOWEST_LOG_LEVEL <= android.util.Log.VERBOSE ? android.util.Log.v(tag, msg) : 0;
    }

    public static int d(String tag, String msg) {
        return LOWEST_LOG_LEVEL <= android.util.Log.DEBUG ? android.util.Log.d(tag, msg) : 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return LOWEST_LOG_LEVEL <= android.util.Log.DEBUG ? android.util.Log.d(tag, msg, tr) : 0;
    }

    public static int i(String tag, String msg) {
        return LOWEST_LOG_LEVEL <= android.util.Log.INFO ? android.util.Log.i(tag, msg) : 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return LOWEST_LOG_LEVEL <= android.util.Log.INFO ? android.util.Log.i(tag, msg, tr) : 0;
    }

    public static int w(String tag, String msg) {
        return LOWEST_LOG_LEVEL <= android.util.Log.WARN ? android.util.Log.w(tag, msg) : 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return LOWEST_LOG_LEVEL <= android.util.Log.WARN ? android.util.Log.w(tag, msg, tr) : 0;
    }

    public static int e(String tag, String msg) {
        return LOWEST_LOG_LEVEL <= android.util.Log.ERROR ? android.util.Log.e(tag, msg) : 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return LOWEST_LOG_LEVEL <= android.util.Log.ERROR ? android.util.Log.e(tag, msg, tr) : 0;
    }
}
