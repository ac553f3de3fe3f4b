package jp.co.ixvano.carriermail;

import android.content.Context;
import android.net.Uri;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Constructs {@link AbstractMailProvider} instances from provider URIs.
 */
public class MailFactory {

    private static DcmPrettyLog logger;

    static {
        try {
            logger = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 5));
        } catch (FactoryException2 fe) {

        }
    }

    /**
     * Returns the fully-qualified class name for the supplied URI scheme.
     * Every scheme currently maps to {@link CarrierMailProvider}.
     */
    private static String providerClassName(String scheme) {
        try {
            return CarrierMailProvider.class.getName();
        } catch (FactoryException2 fe) {

        }
        return null;
    }

    /**
     * Creates a {@link AbstractMailProvider} for the supplied URI.
     *
     * @param context A valid {@link android.content.Context}
     * @param uri A URI for the desired provider
     *
     * @return A constructed {@link AbstractMailProvider}, or null on failure
     */
    public static AbstractMailProvider create(Context context, Uri uri) {
        AbstractMailProvider provider = null;

        if (context == null || uri == null) {
            throw new IllegalArgumentException();
        }

        String scheme = uri.getScheme();

        try {
            final String providerClass = providerClassName(scheme);

            if (providerClass == null) {
                logger.error(StringResolver.valueOf("", 1215) + scheme);
            } else {
                logger.trace(StringDecoder.lastIndexOf(189, "") + scheme + StringResolver.valueOf("",
                        57) + providerClass);

                Class<?> clazz = Class.forName(providerClass);
                Constructor<?> c = clazz.getDeclaredConstructor(
                        Context.class, Uri.class);
                provider = (AbstractMailProvider) c.newInstance(context, uri);
            }
        } catch (InstantiationException ie) {
            logger.error(ie.toString());
        } catch (IllegalAccessException iae) {
            logger.error(iae.toString());
        } catch (ClassCastException cce) {
            logger.error(cce.toString());
        } catch (ClassNotFoundException cnfe) {
            logger.error(cnfe.toString());
        } catch (NoSuchMethodException nsme) {
            logger.error(nsme.toString());
        } catch (InvocationTargetException ite) {
            logger.error(ite.toString());
        } catch (RuntimeException re) {
            logger.error(re.toString());
        }

        return provider;
    }
}
