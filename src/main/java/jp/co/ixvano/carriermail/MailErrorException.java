/*
 * Checked exception that pairs a mail-processing failure with an integer error code; constructors
 * given only a message or a cause set the code to ERROR_UNKNOWN, while the others store the given
 * code unchecked, so it may lie outside 0 to 6.
 */
package jp.co.ixvano.carriermail;

/**
 * メール処理のエラーとエラーコードを保持する例外
 */
public class MailErrorException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 原因不明のエラーの場合
	 */
	public static final int ERROR_UNKNOWN	= 0;
	/**
	 * ネットワークエラーの場合
	 */
	public static final int ERROR_NETWORK  = 1;
	/**
	 * 認証時にエラーが発生した場合
	 */
	public static final int ERROR_AUTH	 = 2;
	/**
	 * タイムアウトが発生した場合
	 */
	public static final int ERROR_TIMEOUT  = 3;
	/**
	 * 解析エラーが発生した場合
	 */
	public static final int ERROR_PARSE	= 4;
	/**
	 * ストレージエラー
	 */
	public static final int ERROR_STORAGE  = 5;
	/**
	 * キャンセル
	 */
	public static final int ERROR_CANCELLED= 6;
	
	
	
	/**
	 * Public and not final, so callers may change the code after construction; getErrorCode
	 * returns the current value.
	 */
	public int errorCode ;
	public MailErrorException(final String msg) {
		super(msg);
		errorCode = ERROR_UNKNOWN;
	}
	public MailErrorException(final Throwable th) {
		super(th);
		errorCode = ERROR_UNKNOWN;
	}
	
	/**
	 * No message and no cause are given, so getMessage returns null.
	 */
	public MailErrorException(final int code) {
		super();
		this.errorCode = code;
	}
	
	public MailErrorException(final int code, final String msg) {
		super(msg);
		this.errorCode = code;
	}
	
	public MailErrorException(final int code, final Throwable th) {
		super(th);
		this.errorCode = code;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
