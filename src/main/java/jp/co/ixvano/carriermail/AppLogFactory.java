package jp.co.ixvano.carriermail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/** Hands out the loggers of the app's older classes: an {@link AppLogger} over the app's own logger, or that logger as a commons-logging log. */
public class AppLogFactory {

    /** An {@link AppLogger} whose calls go to the logger {@link LogFactory} gives for the name. */
    public static AppLogger getLogger(String name) {
        final Logger target = LogFactory.getLogger(name);
        return (AppLogger) Proxy.newProxyInstance(AppLogger.class.getClassLoader(), new Class<?>[] {AppLogger.class},
                (proxy, method, args) -> {
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /** The app's own logger, a {@link jp.co.ixvano.carriermail.logging.DcmPrettyLog}, as MailNotificationManager casts it. */
    public static org.apache.commons.logging.Log getLog(String name) {
        return LogFactory.getLogger(name);
    }
}
