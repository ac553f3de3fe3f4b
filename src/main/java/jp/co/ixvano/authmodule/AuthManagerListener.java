package jp.co.ixvano.authmodule;

/**
 * Callbacks through which the worker reports progress, results and errors.
 */
public interface AuthManagerListener {
	boolean notifyStateChanged(AuthState state);

	void respondAuthInfo(AuthInfo authInfo);

	void notifyError(int errorCode, String errorMessage);
}
