package jp.co.ixvano.carriermail;

/**
 * 文字列フォーマット例外
 */
public class FormatException extends RuntimeException {

	/**
	 * コンストラクタ
	 */
	public FormatException() {
	}
}
