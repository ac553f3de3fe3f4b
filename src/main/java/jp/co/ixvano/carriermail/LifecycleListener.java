package jp.co.ixvano.carriermail;

/** A screen part told of its host's start, stop and pause. */
public interface LifecycleListener {

    void onStart2();

    void onStop2();

    void onPause2();
}
