package jp.co.ixvano.carriermail;

import android.os.Environment;

import java.io.File;

/**
 * Settings of the mail platform.
 */
public class MailSettings3 {

    /**
     * Storage directory
     */
    public static final File STORAGE_DIR =
            Environment.getExternalStorageDirectory()
                    .getAbsoluteFile();

    /**
     * name of the key to get  domestic paypost hostname.
     * <p>
     * name of the key to get domestic paypost hostname.<br>
     */
    public static final String DOMESTIC_PAY_HOST =
            "pop3.server.host.domestic.pay";

    /**
     * name of the key to get domestic free-post host name.
     * <p>
     * name of the key to get domestic free-post host name.<br>
     */
    public static final String DOMESTIC_FREE_HOST =
            "pop3.server.host.domestic.free";

    /**
     * name of the key to get foreign free-post host name.
     * <p>
     * name of the key to get foreign free-post host name.<br>
     */
    public static final String FOREIGN_FREE_HOST =
            "pop3.server.host.foreign.free";

    /**
     * name of the key to get foreign paypost host name.
     * <p>
     * name of the key to get foreign paypost host name.<br>
     */
    public static final String FOREIGN_PAY_HOST =
            "pop3.server.host.foreign.pay";

    /**
     * name of the key to get pop3 port number.
     * <p>
     * name of the key to get pop3 port number.<br>
     */
    public static final String PORT_KEY =
            "pop3.server.port";

    /**
     * name of the key to get TLS options.
     * <p>
     * name of the key to get TLS options.<br>
     */
    public static final String TLS_OPTION_KEY =
            "pop3.option.tls";

    /**
     * name of the key to get network mode.
     * <p>
     * name of the key to get network mode.<br>
     */
    public static final String NETWORK_MODE_KEY =
            "network.mode";

    /**
     * name of the key to get if network roaming.
     * <p>
     * name of the key to get if network roaming.<br>
     */
    public static final String NETWORK_ROAMING_KEY =
            "network.roaming";

    /**
     * name of the fake properties file.
     * <p>
     */
    public static final String FAKE_PROPS_FILE =
            "fake_props.xml";

    private static Logger log =
            LogFactory.getLogger(
                    StringResolver.valueOf("", 132));

    /**
     * Get the property setting value.
     * <p>
     * No properties are available; this method always returns null.<br>
     *
     * @param name
     *            name of the key.
     * @return the value string.
     */
    public static final String getProperty(String name) {
        return null;
    }

    private MailSettings3() {
        // no ctors
    }
}
