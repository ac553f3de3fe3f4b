package jp.co.ixvano.carriermail;

/**
 * Told of a change of state: a network abort (onClear) or, for a screen's lifecycle handler, the screen being paused
 * or resumed. A listener overrides the forms it needs.
 */
public interface StateListener {
    default void onClear() {
    }

    default void onPaused(boolean finishing) {
    }

    default void onResumed(boolean firstTime) {
    }
}
