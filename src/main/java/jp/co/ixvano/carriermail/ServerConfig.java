/*
 * Holds the mail server endpoint settings, chosen once at class load from
 * RuntimeSettings.getService(). DEVELOPMENT and STAGING each have their own host, port and path,
 * and every other service, PRODUCTION included, uses the default set. The class also exposes a
 * fixed two-entry host list and the primary and secondary mailbox type instances captured at load.
 */
package jp.co.ixvano.carriermail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ServerConfig {
    
    private static final String EMPTY_VALUE = "";
    private static final MailboxType primaryConfig = MailboxType.getInstance();
    private static final SecondaryMailboxType secondaryConfig = SecondaryMailboxType.getInstance();
    /**
     * Wrapped as unmodifiable, so callers of getHostList cannot add or remove entries.
     */
    private static List<String> hostList = Collections.unmodifiableList(Arrays.asList(
            StringDecoder.lastIndexOf(65, EMPTY_VALUE), 
            StringResolver.valueOf(EMPTY_VALUE, 173)));
    private static String hostName;
    private static String portName;
    private static String pathName;

    static {
        // Runs after the field initialisers above; because RuntimeSettings fixes the service to
        // PRODUCTION, the default branch is the one taken.
        switch (RuntimeSettings.getService()) {
        case DEVELOPMENT: {
            hostName = StringResolver.valueOf(EMPTY_VALUE, 50); 
            portName = StringResolver.valueOf(EMPTY_VALUE, 176); 
            pathName = StringResolver.valueOf(EMPTY_VALUE, 663); 
            break;
        }
        case STAGING: {
            hostName = StringDecoder.lastIndexOf(58, EMPTY_VALUE); 
            portName = StringResolver.valueOf(EMPTY_VALUE, 25); 
            pathName = StringDecoder.lastIndexOf(891, EMPTY_VALUE); 
            break;
        }
        default: {
            hostName = StringDecoder.lastIndexOf(1419, EMPTY_VALUE); 
            portName = StringDecoder.lastIndexOf(1539, EMPTY_VALUE); 
            pathName = StringDecoder.lastIndexOf(2597, EMPTY_VALUE); 
            break;
        }
        }
    }

    public static MailboxType getPrimaryConfig() {
        return primaryConfig;
    }

    public static SecondaryMailboxType getSecondaryConfig() {
        return secondaryConfig;
    }

    public static String getDefaultName() {
        // Resolved on every call rather than cached in a field.
        return StringResolver.valueOf(EMPTY_VALUE, -106);
    }

    public static String getHostName() {
        return hostName;
    }

    public static List<String> getHostList() {
        return hostList;
    }
    
    public static String getPortName() {
        return portName;
    }

    public static String getPathName() {
        return pathName;
    }

    private ServerConfig() {
    }
}
