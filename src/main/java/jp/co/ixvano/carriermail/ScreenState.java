package jp.co.ixvano.carriermail;

/**
 * The state the user last moved the edit screens to (set when a screen's submenu is chosen).
 */
public final class ScreenState {

    private static volatile int state;

    private ScreenState() {
    }

    public static void set(int newState) {
        state = newState;
    }

}
