package jp.co.ixvano.carriermail;

/**
 * タイムアウトを通知します。
 *
 */
public interface TimeoutListener{
	/**
	 * タイムアウトしたことを通知します。
	 */
	public void onTimeout();
}
