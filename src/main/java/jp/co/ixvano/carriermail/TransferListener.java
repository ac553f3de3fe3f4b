package jp.co.ixvano.carriermail;

public interface TransferListener {
	/**
	 * 転送進捗通知.
	 * @param sentLength 転送済みバイト数
	 * @param fileSize 全体バイト数
	 */
	void onProgress(int sentLength, int fileSize);
	
	void onFinish();
	
	void onCancel();
}
