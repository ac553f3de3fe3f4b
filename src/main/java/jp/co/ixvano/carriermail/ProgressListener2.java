package jp.co.ixvano.carriermail;

/**
 * Told of each step of a long piece of work (the event numbers are the worker's). The workers fire it as
 * onEvent, onStateChanged or onProgress and the listeners take it as onEvent or onComposeResult: each
 * name leads to the same event.
 */
public interface ProgressListener2 {

    default void onEvent(int event) {
        onComposeResult(event);
    }

    default void onComposeResult(int status) {
    }

    default void onStateChanged(int state) {
        onEvent(state);
    }

    default void onProgress(int progress) {
        onEvent(progress);
    }
}
