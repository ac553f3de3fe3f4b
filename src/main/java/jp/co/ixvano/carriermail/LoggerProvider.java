package jp.co.ixvano.carriermail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Hands out the {@link AppLogger}s the older classes hold: each passes its calls to the {@link LogFactory} logger. */
public final class LoggerProvider {

    private LoggerProvider() {
    }

    public static AppLogger getLogger(String name) {
        return wrap(LogFactory.getLogger(name));
    }

    public static AppLogger getLogger(Class<?> clazz) {
        return wrap(LogFactory.getLogger(clazz));
    }

    private static AppLogger wrap(final Logger logger) {
        return (AppLogger) Proxy.newProxyInstance(AppLogger.class.getClassLoader(), new Class<?>[] {AppLogger.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            return method.invoke(logger, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }
}
