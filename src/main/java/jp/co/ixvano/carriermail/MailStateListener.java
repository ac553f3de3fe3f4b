/*
 * Callback interface for state, progress, error and completion events; onStateChanged receives a
 * mode code, and the constants MODE_1 to MODE_9 hold the values 1 through 9.
 */
package jp.co.ixvano.carriermail;

public interface MailStateListener {
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_8 = 8;
    public static final int MODE_9 = 9;

    void onStateChanged(int mode);

    void onProgress(int itemId1, int itemId2);

    void onError(int errorCode, int errorType);

    void onComplete(int itemId, int resultCode);
}
