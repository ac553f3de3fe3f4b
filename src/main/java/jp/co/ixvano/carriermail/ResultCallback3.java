package jp.co.ixvano.carriermail;

/**
 * 非同期処理の結果通知
 */
public interface ResultCallback3 extends IntCallback {
    void onStatus(int status);

    void onStatusDetail(int what, int arg);
}
