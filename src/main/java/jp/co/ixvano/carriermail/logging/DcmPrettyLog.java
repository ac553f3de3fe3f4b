package jp.co.ixvano.carriermail.logging;

/**
 * The logger the app's classes take from {@link jp.co.ixvano.carriermail.LogFactory} and
 * {@link jp.co.ixvano.carriermail.LoggerFactory}; every {@link jp.co.ixvano.carriermail.Logger} is one, and
 * {@link com.fenvidex.emblend.logging.SimpleLog} is the plain form that writes to android.util.Log. It is a
 * commons-logging Log too (the same members), as {@link jp.co.ixvano.carriermail.LogProvider}'s callers take it.
 */
public interface DcmPrettyLog extends org.apache.commons.logging.Log {

    /** How much a build logs; the ANDROID_* levels log from that android.util.Log priority up. */
    enum Level {
        DEBUG, RELEASE, VERBOSE, ANDROID_DEBUG, ANDROID_INFO, ANDROID_WARN, ANDROID_ERROR, ANDROID_ASSERT,
        THROW_ON_MAIN_THREAD
    }

    void trace(Object message);

    void trace(Object message, Throwable t);

    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);

    void fatal(Object message);

    void fatal(Object message, Throwable t);

    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    boolean isFatalEnabled();

    void printMethodEnter(String methodName);

    void printMethodExit(String methodName);

    void printMethodLifeCycle(String methodName);

    void printMethodRequest(String methodName);

    void printMethodResponse(String methodName);

    void printMethodState(String methodName);

    void printMethodExit(String methodName, Object result);

    void printBranchPoint(String point);
}
