package jp.co.ixvano.carriermail;

/** A screen part told of its host's start, stop and pause (a part may leave any of them out). */
public interface LifecycleListener {

    default void onStart2() {
    }

    default void onStop2() {
    }

    default void onPause2() {
    }
}
