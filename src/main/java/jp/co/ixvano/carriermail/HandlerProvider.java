/*
 * Interface of three no-argument callbacks, onStart2, onStop2 and onPause2, for implementers to
 * provide.
 */
package jp.co.ixvano.carriermail;

public interface HandlerProvider {
    void onStart2();

    void onStop2();

    void onPause2();
}
