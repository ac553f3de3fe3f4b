/*
 * Callback interface that receives request and result codes, and integer and text messages.
 */
package jp.co.ixvano.carriermail;

/**
 * コールバック・インタフェース
 */
public interface ResultListener {

    public void onStatus(int requestCode, int resultCode);

    public void onMessage(int systemMessage, String appMessage);
}
