package jp.co.ixvano.carriermail;

/**
 * Callback receiving a string and an int value.
 */
public interface ResultCallback {

    /**
     * Called with the result.
     * @param text string value
     * @param value int value
     */
    void onResult(String text, int value);
}
