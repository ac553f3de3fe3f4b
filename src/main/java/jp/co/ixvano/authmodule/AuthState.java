package jp.co.ixvano.authmodule;

/**
 * Stages passed to notifyStateChanged; returning false stops the worker's processing of that
 * request.
 */
public enum AuthState {
	/**
	 * アプリケーション改ざんチェックが開始された
	 */
	OPT_APP_ALTERATION_CHECK,
	/**
	 * サーバから認証情報の取得が開始された
	 */
	OPT_GET_AUTH_INFO,
	/**
	 * サーバから認証情報の取得（更新）が開始された
	 */
	OPT_GET_AUTH_INFO_WITH_UPDATE,
	/**
	 * サーバから認証情報を取得完了
	 */
	OPT_FINISHED_GET_AUTH_INFO
}
