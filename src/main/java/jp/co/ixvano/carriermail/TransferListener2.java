/*
 * Callback for transfer progress as processed and total counts, followed by a final result.
 */
package jp.co.ixvano.carriermail;

public interface TransferListener2 {

    void onProgress(final int processed, final int total);

    void onFinished(final int result, final boolean hadErr);

}
