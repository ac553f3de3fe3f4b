package jp.co.ixvano.carriermail;

/**
 * Hears how making a thumbnail of a mail preview went: its progress, then the result code and the thumbnail's path.
 */
public interface PreviewResultListener {

    void onStatus(int state, int totalWaitSeconds);

    void onMessage(int resultCode, String path);
}
