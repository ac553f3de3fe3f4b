/*
 * Logs messages to Android logcat and drops each one whose level is below the instance's numeric
 * threshold. The static block fills a shared Properties table with defaults and reads three global
 * switches from it: logging enabled, short tag and timestamp. The constructor then sets the
 * instance threshold from a key built from the logger's name, falling back to ever shorter dotted
 * prefixes and then to a global key. Each level method asks isLevelEnabled before calling log. log
 * adds an optional timestamp, and for trace a device prefix, then sends the text to Log.v/d/i/w/e.
 * The print* methods call log at debug level directly, without the threshold check.
 */
package com.fenvidex.emblend.logging;

import android.util.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import jp.co.ixvano.carriermail.ConnectionException2;
import jp.co.ixvano.carriermail.Logger;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;

public final class SimpleLog implements Logger, Serializable {
    public String name = null;
    /**
     * Built lazily in log the first time a short tag is needed, then reused for every later
     * message.
     */
    private String shortName = null;
    /**
     * Set only when the constructor resolves the trace level name, so under any other threshold it
     * stays null.
     */
    private String fingerprint = null;
    private String radio = null;

    /**
     * Threshold compared by isLevelEnabled: a message of type t is emitted when t >= level.
     */
    public int level;

    private static final long serialVersionUID = 1L;

    /**
     * Read only by isMuaDebugEnabled, which also requires debug to pass the threshold.
     */
    public static boolean muaDebugFlag = false;

    private static final String fallbackText = "";
    public static final String emptyText = "";
    public static final String defaultText = "";

    /**
     * Levels rise with severity. LEVEL_ALL (0) lets every type from 1 to 6 pass. LEVEL_OFF (7)
     * blocks them all, because no message type is above 6.
     */
    public static final int LEVEL_TRACE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;
    public static final int LEVEL_FATAL = 6;
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_OFF = 7;

    /**
     * Shared by every instance and filled once in the static block, before any constructor reads
     * it.
     */
    public static final Properties settings = new Properties();
    public static boolean logEnabled = false;
    public static boolean shortTagEnabled = true;
    public static boolean timestampEnabled = false;
    public static String timestampPattern = StringDecoder.lastIndexOf(187,"");
    /**
     * Created only when timestamps are enabled. log locks on it because SimpleDateFormat holds
     * mutable state and is not thread-safe.
     */
    public static DateFormat timestampFormat = null;

    static {
        // These defaults are stored before the switches below are read, so the lookups that follow
        // can find them.
        settings.setProperty(StringResolver.valueOf("", 12), StringDecoder.lastIndexOf(4, ""));
        settings.setProperty(StringResolver.valueOf("", 6), StringDecoder.lastIndexOf(29, ""));
        settings.setProperty(StringDecoder.lastIndexOf(84, ""), StringResolver.valueOf("", 6));
        settings.setProperty(StringDecoder.lastIndexOf(315, ""), StringDecoder.lastIndexOf(207, ""));
        settings.setProperty(StringResolver.valueOf("", 2009),
                StringResolver.valueOf("", 705));
        settings.setProperty(StringResolver.valueOf("", 4),
                StringDecoder.lastIndexOf(59, ""));
        logEnabled = lookupBooleanProperty(StringResolver.valueOf("", -73), logEnabled);
        shortTagEnabled = lookupBooleanProperty(StringResolver.valueOf("", 3), shortTagEnabled);
        timestampEnabled = lookupBooleanProperty(StringDecoder.lastIndexOf(-82,""), timestampEnabled);
        // The pattern is looked up and parsed only when timestamps are on. If the pattern is
        // rejected with IllegalArgumentException, a second fixed pattern replaces it, so
        // timestampFormat is non-null whenever timestampEnabled is true.
        if (timestampEnabled) {
            timestampPattern = lookupPropertyOr(StringDecoder.lastIndexOf(363,""), timestampPattern);
            try {
                timestampFormat = new SimpleDateFormat(timestampPattern);
            } catch (IllegalArgumentException e) {
                timestampPattern = StringResolver.valueOf("", 3);
                timestampFormat = new SimpleDateFormat(timestampPattern);
            }
        }
    }

    /**
     * Returns null when the key is absent. A ConnectionException2 raised during the lookup is
     * swallowed and also yields null.
     */
    private static String lookupProperty(String name) {
        String value = null;
        try {
            value = settings.getProperty(name);
        } catch (ConnectionException2 e) {
        }
        return value;
    }

    private static String lookupPropertyOr(String name, String defaultValue) {
        String value = lookupProperty(name);
        return value != null ? value : defaultValue;
    }

    /**
     * A missing key returns defaultValue. A present key is true only when it equals one fixed
     * string, ignoring case, so any other present value gives false rather than the default.
     */
    private static boolean lookupBooleanProperty(String name, boolean defaultValue) {
        String value = lookupProperty(name);
        return value != null ? StringResolver.valueOf("",1833).equalsIgnoreCase(value) : defaultValue;
    }

    public SimpleLog(String name) {
        String wname = name;
        this.name = wname;

        // The threshold starts at 3 (info) and stays there unless a lookup below finds a matching
        // level name.
        setLevel(3);

        String val = lookupProperty(StringResolver.valueOf("", 3213) + this.name);
        // For name "a.b.C" a miss on the full name tries "a.b", then "a", and stops at the first
        // non-null value. String.valueOf keeps a null name from throwing here, since "null" has no
        // dot and the loop is skipped.
        int dot = String.valueOf(wname).lastIndexOf('.');
        while (val == null && dot > -1) {
            wname = wname.substring(0, dot);
            val = lookupProperty(StringDecoder.lastIndexOf(5, "") + wname);
            dot = String.valueOf(wname).lastIndexOf('.');
        }
        if (val == null) {
            val = lookupProperty(StringResolver.valueOf("",1073));
        }
        // equalsIgnoreCase(null) is false, so a null val falls through every branch and leaves the
        // threshold at info.
        if (StringDecoder.lastIndexOf(155, "").equalsIgnoreCase(val)) {
            setLevel(0);
        } else if (StringDecoder.lastIndexOf(94, "").equalsIgnoreCase(val)) {
            setLevel(1);
            // Device identifiers are captured only for the trace setting; log prepends them to
            // trace messages.
            fingerprint = android.os.Build.FINGERPRINT;
            radio = getRadio();
        } else if (StringResolver.valueOf("", 122).equalsIgnoreCase(val)) {
            setLevel(2);
        } else if (StringResolver.valueOf("", 2419).equalsIgnoreCase(val)) {
            setLevel(3);
        } else if (StringDecoder.lastIndexOf(4, "").equalsIgnoreCase(val)) {
            setLevel(4);
        } else if (StringResolver.valueOf("", -88).equalsIgnoreCase(val)) {
            setLevel(5);
        } else if (StringResolver.valueOf("", 65).equalsIgnoreCase(val)) {
            setLevel(6);
        } else if (StringResolver.valueOf("", 5).equalsIgnoreCase(val)) {
            setLevel(7);
        }
    }

    /**
     * Uses the fully qualified class name, so the dotted-prefix fallback walks the package
     * hierarchy.
     */
    public SimpleLog(Class<?> clazz) {
        this(clazz.getName());
    }

    /**
     * No range check: any int is stored, values below 1 pass every type, and values above 6 block
     * every type.
     */
    public void setLevel(int level) {
        try {
            this.level = level;
        } catch (ConnectionException2 e) {
        }
    }

    public int getLevel() {
        return level;
    }

    /**
     * Does not check the threshold itself; the level methods and is*Enabled do that before calling
     * it. Message types outside 1..6 are built but reach no branch of the switch, so nothing is
     * written.
     */
    public void log(int type, Object message, Throwable t) {
        StringBuilder buf = new StringBuilder();

        // The timestamp and a space go first, ahead of any trace prefix and the message text.
        if (timestampEnabled) {
            String timestamp = null;
            Date now = new Date();
            synchronized(timestampFormat) {
                timestamp = timestampFormat.format(now);
            }
            buf.append(timestamp);
            buf.append(" ");
        }
        String tag = StringResolver.valueOf("", 2867);
        // Example: name "com.x.Foo" becomes "Foo". The second substring then drops anything up to
        // a final '/', and leaves the text as is when there is none.
        if (shortTagEnabled) {
            if (shortName == null) {
                shortName = name.substring(name.lastIndexOf('.') + 1);
                shortName = shortName.substring(shortName.lastIndexOf('/') + 1);
            }
            tag = shortName;
        }
        // For TRACE Level only
        if (type == LEVEL_TRACE) {
            // fingerprint and radio are null unless the constructor saw the trace level name.
            // Under level 0, trace still passes and string concatenation renders both as the text
            // "null".
            String username;
            String user = fingerprint + "" + radio;
            username = user + StringResolver.valueOf("", -47);
            buf.append(username);
        }
        // Build the message
        buf.append(String.valueOf(message));

        switch (type) {
            case LEVEL_TRACE:
                Log.v(tag,buf.toString(),t);
                break;
            case LEVEL_DEBUG:
                Log.d(tag,buf.toString(),t);
                break;
            case LEVEL_INFO:
                Log.i(tag,buf.toString(),t);
                break;
            case LEVEL_WARN:
                Log.w(tag,buf.toString(),t);
                break;
            case LEVEL_ERROR:
                Log.e(tag, buf.toString(), t);
                break;
            // Fatal goes to the same logcat priority as error, so only the caller's level tells
            // them apart.
            case LEVEL_FATAL:
                Log.e(tag, buf.toString(), t);
                break;
        }
    }

    /**
     * Example with level 3: debug (2) returns false, while warn (4) and fatal (6) return true.
     */
    public boolean isLevelEnabled(int logLevel) {
        boolean z = false;
        try {
            if (logLevel >= level) {
                z = true;
            }
            return z;
        } catch (ConnectionException2 e) {
            return false;
        }
    }

    //==========================================================================
    @Override
    public final void debug(Object message) {
        if (isLevelEnabled(LEVEL_DEBUG)) {
            log(LEVEL_DEBUG,message,null);
        }
    }

    @Override
    public final void debug(Object message, Throwable t) {
        if (isLevelEnabled(LEVEL_DEBUG)) {
            log(LEVEL_DEBUG,message,t);
        }
    }

    @Override
    public final void trace(Object message) {
        if (isLevelEnabled(LEVEL_TRACE)) {
            log(LEVEL_TRACE,message,null);
        }
    }

    public final void trace(Object message, Throwable t) {
        if (isLevelEnabled(LEVEL_TRACE)) {
            log(LEVEL_TRACE,message,t);
        }
    }

    @Override
    public final void info(Object message) {
        if (isLevelEnabled(LEVEL_INFO)) {
            log(LEVEL_INFO,message,null);
        }
    }

    @Override
    public final void info(Object message, Throwable t) {

        if (isLevelEnabled(LEVEL_INFO)) {
            log(LEVEL_INFO,message,t);
        }
    }

    @Override
    public final void warn(Object message) {
        if (isLevelEnabled(LEVEL_WARN)) {
            log(LEVEL_WARN,message,null);
        }
    }

    @Override
    public final void warn(Object message, Throwable t) {
        if (isLevelEnabled(LEVEL_WARN)) {
            log(LEVEL_WARN,message,t);
        }
    }

    @Override
    public final void error(Object message) {
        if (isLevelEnabled(LEVEL_ERROR)) {
            log(LEVEL_ERROR,message,null);
        }
    }

    @Override
    public final void error(Object message, Throwable t) {
        if (isLevelEnabled(LEVEL_ERROR)) {
            log(LEVEL_ERROR,message,t);
        }
    }

    @Override
    public final void fatal(Object message) {

        if (isLevelEnabled(LEVEL_FATAL)) {
            log(LEVEL_FATAL,message,null);
        }
    }

    public final void fatal(Object message, Throwable t) {
        if (isLevelEnabled(LEVEL_FATAL)) {
            log(LEVEL_FATAL,message,t);
        }
    }

    //==========================================================================
    @Override
    public final boolean isDebugEnabled() {
        boolean z = false;
        try {
            if (isLevelEnabled(LEVEL_DEBUG)) {
                z = true;
            }
        } catch (ConnectionException2 e) {
        }
        return z;
    }

    public final boolean isMuaDebugEnabled() {
        // Both conditions are needed: the debug threshold alone does not enable this.
        if (isLevelEnabled(LEVEL_DEBUG) && muaDebugFlag) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isErrorEnabled() {
        boolean z = false;
        try {
            if (isLevelEnabled(LEVEL_ERROR)) {
                z = true;
            }
        } catch (ConnectionException2 e) {
        }
        return z;
    }

    @Override
    public final boolean isFatalEnabled() {
        boolean z = false;
        try {
            if (isLevelEnabled(LEVEL_FATAL)) {
                z = true;
            }
        } catch (ConnectionException2 e) {
        }
        return z;
    }

    @Override
    public final boolean isInfoEnabled() {
        boolean z = false;
        try {
            if (isLevelEnabled(LEVEL_INFO)) {
                z = true;
            }
        } catch (ConnectionException2 e) {
        }
        return z;
    }

    @Override
    public final boolean isTraceEnabled() {
        boolean z = false;
        try {
            if (isLevelEnabled(LEVEL_TRACE)) {
                z = true;
            }
        } catch (ConnectionException2 e) {
        }
        return z;
    }

    @Override
    public final boolean isWarnEnabled() {
        boolean z = false;
        try {
            if (isLevelEnabled(LEVEL_WARN)) {
                z = true;
            }
        } catch (ConnectionException2 e) {
        }
        return z;
    }

    //========================================================================================
    @Override
    public final void printMethodEnter(String methodName) {
        // Logs at debug (2) without asking isLevelEnabled, so it emits even when the threshold is
        // LEVEL_OFF; the other print* methods below behave the same way.
        try {
            log(2,methodName,null);
        } catch (ConnectionException2 e) {
        }
    }

    @Override
    public final void printMethodExit(String methodName) {
        try {
            log(2,methodName,null);
        } catch (ConnectionException2 e) {
        }
    }

    @Override
    public final void printMethodLifeCycle(String methodName) {
        try {
            log(2,methodName,null);
        } catch (ConnectionException2 e) {
        }
    }

    @Override
    public final void printMethodRequest(String methodName) {
        try {
            log(2,methodName,null);
        } catch (ConnectionException2 e) {
        }
    }

    @Override
    public final void printMethodResponse(String methodName) {
        try {
            log(2,methodName,null);
        } catch (ConnectionException2 e) {
        }
    }

    @Override
    public final void printMethodState(String methodName) {
        try {
            log(2,methodName,null);
        } catch (ConnectionException2 e) {
        }
    }

    @Override
    public final void printMethodExit(String methodName, Object result) {
        try {
            // methodName and result are joined with no separator, and a null result appears as
            // "null".
            log(2,methodName + result,null);
        } catch (ConnectionException2 e) {
        }
    }

    @Override
    public final void printBranchPoint(String point) {
        try {
            log(2,point,null);
        } catch (ConnectionException2 e) {
        }
    }

    /**
     * Read once by the constructor, only when the trace level is selected.
     */
    private final String getRadio(){
        return android.os.Build.RADIO;
    }
}
