package jp.co.ixvano.carriermail;

/**
 * Hands out the app's loggers by name: {@link #getLogger(String)} as {@link LogFactory} does,
 * {@link #getLog(String)} as a commons-logging log.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return LogFactory.getLogger(name);
    }

    public static org.apache.commons.logging.Log getLog(String name) {
        return org.apache.commons.logging.LogFactory.getLog(name);
    }
}
