package jp.co.ixvano.carriermail;

public interface IntCallback {
    /**
     * @param status ステータス
     */
    public void onStatus(int status);

    /**
     * @param status ステータス
     * @param detail ステータス詳細
     */
    public void onStatusDetail(int status, int detail);
}
