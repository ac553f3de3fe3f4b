package jp.co.ixvano.carriermail;

/**
 * キャッシュ例外
 */
public class CacheException2 extends RuntimeException {

	/**
	 * コンストラクタ
	 */
	public CacheException2() {
	}
}
