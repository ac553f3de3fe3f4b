package jp.co.ixvano.carriermail;

/**
 * Stand-in for the carrier's licence server, which can't be reached from here: it refuses every request, so the
 * app's licence check stays in force and never passes. Nothing in the app can make it grant.
 */
public final class LicenseServer {

    public enum Answer {
        GRANTED, REFUSED
    }

    private LicenseServer() {
    }

    /** Asks for the app's licence on this device; exceedLimit: the device is past the free limit. */
    public static Answer requestLicense(String packageName, boolean exceedLimit) {
        return Answer.REFUSED;
    }

    /** Asks for the state of the app's licence. */
    public static Answer queryState(String packageName) {
        return Answer.REFUSED;
    }

    /** Opens the connection to the server. */
    public static Answer connect(String packageName) {
        return Answer.REFUSED;
    }
}
