package jp.co.ixvano.carriermail;

/**
 * ストレージ例外
 */
public class StorageException9 extends RuntimeException {

	/**
	 * コンストラクタ
	 */
	public StorageException9() {
	}
}
