package jp.co.ixvano.carriermail;

import android.util.Log;

/**
 * The logger that the app's older classes hold, with the tag-and-message calls they make directly.
 */
public interface AppLogger extends Logger {

    static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    static void w(String tag, String message, Throwable t) {
        Log.w(tag, String.valueOf(message), t);
    }
}
