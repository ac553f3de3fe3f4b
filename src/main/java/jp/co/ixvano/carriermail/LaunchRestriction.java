package jp.co.ixvano.carriermail;

/**
 * Whether the app's screens may be opened before the licence agreement stands: while the agreement is pending (a
 * screen sent the user back to the agreement screen, see ActivityLifecycleCallbacksFactory), a launch goes to the
 * agreement screen instead; no mail route passes a pending agreement.
 */
public final class LaunchRestriction {

    private LaunchRestriction() {
    }

    public static boolean isRestricted() {
        return !ActivityLifecycleCallbacksFactory.getInstance().isAgreed();
    }

    public static boolean allowsMailRoutes() {
        return false;
    }
}
