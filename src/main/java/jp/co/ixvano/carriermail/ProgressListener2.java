package jp.co.ixvano.carriermail;

/** Told of each step of a long piece of work (the event numbers are the worker's). */
public interface ProgressListener2 {

    void onEvent(int event);
}
