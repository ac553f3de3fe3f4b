/*
 * Gives access to an enabled setting kept as an int in a shared preferences file, the current
 * session's account name, and a result key and value held in memory. Each getInstance call builds
 * a new store, so instances share the preferences file but each has its own result fields.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class SettingsStore {
    private static final boolean logEnabled = true;

    private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.resolve("", 210));
    private final Context context = AppContext.getContext();
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    private String resultKey;
    private String resultValue;

    private static final String defaultTextA = "";
    private static final String defaultTextB = "";
    private static final int modeOn = 1;
    private static final int modeOff = 2;

    /**
     * Returns null instead of throwing when construction fails with SettingsException.
     */
    public static SettingsStore getInstance() {
        SettingsStore result = null;
        try {
            result = new SettingsStore();
        } catch (SettingsException e) {
            result = null;
        }
        return result;
    }

    /**
     * Same as getInstance(); the context always comes from AppContext.
     */
    public static SettingsStore getInstance(Context context) {
        return getInstance();
    }

    private SettingsStore() {
        this.prefs = context.getSharedPreferences(StringResolver.resolve("", -28), Context.MODE_MULTI_PROCESS);
        // One editor is kept per instance and reused by every setEnabled call.
        this.editor = this.prefs.edit();
    }

    public boolean isEnabled() {
        log.printMethodEnter(StringResolver.resolve("", 12));
        // The stored int is inverted: modeOn (1) means disabled, while modeOff (2), any other
        // value or no entry means enabled; setEnabled(false) writes 1, so isEnabled then returns
        // false.
        int status = this.prefs.getInt(StringDecoder.decode(3, ""), modeOff);
        log.printMethodExit(StringDecoder.decode(62, "") + status);
        if (status == modeOn) {
            return false;
        }
        return true;
    }

    /** The account of the current session; null while there is none. */
    public String getAccountName() {
        Account3 session = AccountManager3.getInstance(context).currentSession();
        return session != null ? session.getAccountName() : null;
    }

    /** The consent result handed on from the service to its send thread. */
    public synchronized String getResultKey() {
        return resultKey;
    }

    public synchronized void setResultKey(String key) {
        resultKey = key;
    }

    public synchronized String getResultValue() {
        return resultValue;
    }

    public synchronized void setResultValue(String value) {
        resultValue = value;
    }

    public synchronized void setEnabled(boolean param) {
        try {
            log.printMethodEnter(StringDecoder.decode(-21, "") + param);

            this.editor.putInt(StringDecoder.decode(1485, ""), param ? modeOff : modeOn);
            // commit writes synchronously, before the exit log.
            this.editor.commit();

            log.printMethodExit(StringDecoder.decode(120, ""));
        } catch (SettingsException e) {
        }
    }
}
