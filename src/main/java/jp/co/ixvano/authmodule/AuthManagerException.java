/*
 * Checked exception carrying an int error code and an optional message. The public constants are
 * the codes that AuthManager returns, throws or passes to notifyError. The 1100 range holds
 * request-start results and the 1200 range holds response errors.
 */
package jp.co.ixvano.authmodule;

public final class AuthManagerException extends Exception {
	private static final long serialVersionUID = 7783768366079351659L;

	/**
	 * 処理成功
	 */
	public static final int AUTH_REQ_START_OK = 1101;
	/**
	 * パラメータ異常
	 */
	public static final int AUTH_REQ_START_BAD_PARAM = 1102;
	@Deprecated
	public static final int AUTH_REQ_START_BAD_APPKEY = 1103;
	/**
	 * 内部エラー
	 */
	public static final int AUTH_REQ_START_INTERNAL_ERR = 1104;
	/**
	 * 処理中断
	 *
	 * clearAuthInfo の場合、排他ロックによる実行中止
	 */
	public static final int AUTH_REQ_START_BUSY = 1105;
	/**
	 * セキュリティ例外発生による処理中断
	 */
	public static final int AUTH_REQ_START_BAD_PERMISSION = 1106;
	/**
	 * ライブラリ読み込み失敗による処理中断
	 */
	public static final int AUTH_REQ_START_BAD_PLATFORM = 1107;

	@Deprecated
	public static final int AUTH_RES_AUTH_OK = 1201;
	/**
	 * サーバ通信エラー
	 */
	public static final int AUTH_RES_CONNECT_FAILED = 1202;
	/**
	 * サーバレスポンス異常
	 */
	public static final int AUTH_RES_DATA_ERR = 1203;
	/**
	 * 内部ライブラリ例外発生
	 */
	public static final int AUTH_RES_INTERNAL = 1204;
	@Deprecated
	public static final int AUTH_RES_INTERRUPTED = 1205;
	/**
	 * Carried through unchanged when a Dk bundle reports it, like any code getAuthInfo and the
	 * worker do not handle themselves.
	 */
	public static final int AUTH_RES_NO_SIM = 1206;
	/**
	 * SIM相違
	 */
	public static final int AUTH_RES_SIM_CHANGED = 1207;
	/**
	 * モバイルネットワーク無効
	 */
	public static final int AUTH_RES_MOBILE_NETWORK_DISABLED = 1208;

	@Deprecated
	public static final int REGIST_APP_OK = 1301;
	@Deprecated
	public static final int REGIST_APP_BAD_PARAM = 1302;
	@Deprecated
	public static final int REGIST_APP_INTERNAL_ERR = 1303;

	private final int errorCode;
	private final String errorMessage;

	/**
	 * Package-private, so only this package creates it; the message serves as both the Throwable
	 * message and the errorMessage field and may be null.
	 */
	AuthManagerException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * エラーコードの取得
	 */
	public final int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * エラーメッセージの取得
	 */
	public final String getErrorMessage() {
		return this.errorMessage;
	}
}
