package jp.co.ixvano.carriermail;

public class ServiceException extends RuntimeException {
	/**
	 * シリアル・バージョンUID.
	 * 
	 */
	private static final long serialVersionUID = 1L;

	private final ErrorCode errorType;

	/**
	 * コンストラクタ.
	 * 
	 * @param errorType Carrier Mail エラー種別。
	 */
	public	ServiceException(ErrorCode errorType) {
		super(errorType.name());
		this.errorType = errorType;
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param cause 原因となる例外。
	 */
	public ServiceException(AuthException cause) {
		super(cause);
		this.errorType = cause.getErrorCode();
	}

	/**
	 * エラー種別.
	 * 
	 * @return ErrorCode へのリファレンス。
	 */
	public ErrorCode getErrorType() {
		return errorType;
	}

	/**
	 * エラーの詳細メッセージ.
	 * 
	 * @return String へのリファレンス。
	 */
	public String getDetail() {
		try {
			Throwable cause = getCause();
			return (cause instanceof AuthException) ?
				((AuthException)cause).getDetail() : null;
		} catch (ProtocolError2 e) {
			return null;
		}
	}
}
