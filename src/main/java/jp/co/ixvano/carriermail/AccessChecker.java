/*
 * Decides whether the mail features may be used right now by turning the pending account, carrier
 * id, restriction flag, connection type and carrier service mode into an ErrorCode. It also offers
 * a State-based gate that throws instead of returning a code. getCurrentStatus and checkStatus
 * call checkAccess with no connection type, so the active type is looked up, and they turn a
 * SessionException into a null result. The order of checks matters: the restriction and
 * missing-carrier cases win before any network check, and SERVICE_STOPPED is reported only when
 * sync is false.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class AccessChecker {
    private static final boolean DEBUG = false;

    /**
     * Stays null when the logger lookup throws SessionException; the temporary lets the final
     * field be assigned exactly once.
     */
    private static final DcmPrettyLog logger;
    static {
        DcmPrettyLog tmp = null;
        try {
            tmp = LogFactory.getLogger(StringResolver.valueOf("", 60));
        } catch (SessionException e) {
            // do nothing.
        }
        logger = tmp;
    }
    
    private AccessChecker() {}
    
    /**
     * Behaves like checkStatus(false), so callers must handle null, which is returned when the
     * check throws SessionException.
     */
    public static ErrorCode getCurrentStatus() {
        ErrorCode errorCode = null;
        try {
            errorCode = checkAccess(null, false);
        } catch (SessionException e) {
            // do nothing.
        }
        return errorCode;
    }
    
    /**
     * @param sync if true, the stopped service mode of the carrier app is not reported.
     */
    public static ErrorCode checkStatus(boolean sync) {
        ErrorCode errorCode = null;
        try {
            errorCode = checkAccess(null, sync);
        } catch (SessionException e) {
            // do nothing.
        }
        return errorCode;
    }

    /**
     * With no pending account and no carrier id, the result is RESTRICTED or NO_CONNECTION at
     * once; with a pending account, restriction alone ends the check. Example: pending account
     * set, not restricted, WIFI, sync false, carrier app installed and service mode STOPPED gives
     * SERVICE_STOPPED.
     */
    public static ErrorCode checkAccess(ConnectionType connectionType, boolean sync) {
        String current = PermissionChecker.getInstance().getPendingAccount();
        if (current == null || current.equals("")) {
            if (CarrierNameResolver.getCarrierId() == null) {
                return (AppContext.isRestricted()) 
                        ? ErrorCode.RESTRICTED : ErrorCode.NO_CONNECTION;
            }
        } else {
            if (AppContext.isRestricted()) {
                return ErrorCode.RESTRICTED;
            }
        }
        // A null type means the active type is looked up; getCurrentStatus and checkStatus always
        // pass null.
        if (connectionType == null) {
            connectionType = ConnectivityChecker.getInstance().getActiveType();
        }
        ErrorCode errorCode;
        // Any type other than MOBILE or WIFI, including a null lookup result, counts as no usable
        // connection.
        if (connectionType != ConnectionType.MOBILE && connectionType != ConnectionType.WIFI) {
            errorCode = (AppContext.isRestricted()) 
                    ? ErrorCode.RESTRICTED : ErrorCode.NO_CONNECTION;
        } else if (!sync && MailServiceClient.getInstance().isCarrierAppInstalled()
                && AccountManager2.getInstance().getServiceMode() == NetworkMonitor.ServiceMode.STOPPED.getValue()) {
            errorCode = ErrorCode.SERVICE_STOPPED;
        } else {
            // The warning is only logged; SUCCESS is returned whether or not the network monitor
            // reports the network as available.
            if (isNetworkAvailable()) {
                logger.warn(StringDecoder.lastIndexOf(47, ""));
            }
            errorCode = ErrorCode.SUCCESS;
        }
        return errorCode;
    }

    /**
     * Follows the same decision order as checkAccess, except that a null type is filled from
     * getConnectionType instead of getActiveType and the logged warning text differs.
     */
    public static ErrorCode checkAccessQuiet(ConnectionType connectionType, boolean sync) {
        String current = PermissionChecker.getInstance().getPendingAccount();
        if (current == null || current.equals("")) {
            if (CarrierNameResolver.getCarrierId() == null) {
                return (AppContext.isRestricted()) 
                        ? ErrorCode.RESTRICTED : ErrorCode.NO_CONNECTION;
            }
        } else {
            if (AppContext.isRestricted()) {
                return ErrorCode.RESTRICTED;
            }
        }
        if (connectionType == null) {
            connectionType = ConnectivityChecker.getInstance().getConnectionType();
        }
        ErrorCode errorCode;
        if (connectionType != ConnectionType.MOBILE && connectionType != ConnectionType.WIFI) {
            errorCode = (AppContext.isRestricted()) 
                    ? ErrorCode.RESTRICTED : ErrorCode.NO_CONNECTION;
        } else if (!sync && MailServiceClient.getInstance().isCarrierAppInstalled()
                && AccountManager2.getInstance().getServiceMode() == NetworkMonitor.ServiceMode.STOPPED.getValue()) {
            errorCode = ErrorCode.SERVICE_STOPPED;
        } else {
            if (isNetworkAvailable()) {
                logger.warn(StringResolver.valueOf("", -63));
            }
            errorCode = ErrorCode.SUCCESS;
        }
        return errorCode;
    }

    private static boolean isNetworkAvailable() {
        return (NetworkMonitor.getInstance().getState() != NetworkMonitor.State.UNAVAILABLE);
    }

    /**
     * Checks the account's level of access: a disabled account is denied, one whose level is not known can't be
     * checked; full and limited access pass.
     */
    public static void check(State state) {
        if (state == null) {
            throw new CheckFailedException();
        }
        if (state == State.DISABLED) {
            throw new DeniedException();
        }
    }

    /** The account's level of access (CarrierMailUtils maps the account's mode onto it). */
    public enum State {
        FULL, LIMITED, DISABLED
    }

    /** The account may not be used. */
    public static class DeniedException extends RuntimeException {
    }

    /** The account's access could not be checked. */
    public static class CheckFailedException extends RuntimeException {
    }
    
}
