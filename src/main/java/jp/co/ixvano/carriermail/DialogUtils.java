package jp.co.ixvano.carriermail;

import android.app.AlertDialog;
import android.content.Context;

import jp.co.ixvano.authmodule.AuthInfo;
import jp.co.ixvano.authmodule.AuthManager;
import jp.co.ixvano.authmodule.AuthManagerException;
import jp.co.ixvano.authmodule.AuthManagerListener;
import jp.co.ixvano.authmodule.AuthState;

/**
 * Gets the credentials that a send needs from the carrier's sign-in ({@link AuthManager}) and tells the listener:
 * the user name and password as a {@link SendResult}, or the sign-in's error as a {@link SendError}.
 */
public class DialogUtils {

    /** Told how the sign-in went (the two pairs are the same answers under the names of two callers). */
    public interface SendListener {
        default void onSendResult(SendResult result) {
            onSuccess(result);
        }

        default void onSendError(SendError error) {
            onError(error);
        }

        default void onSuccess(SendResult result) {
        }

        default void onError(SendError error) {
        }
    }

    private final Context context;
    private final SendListener listener;
    private volatile boolean stopped;

    public DialogUtils(Context context, SendListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Asks the sign-in for the account's credentials (accountName: the account to sign in with, null for any). */
    public void start(String accountName) {
        stopped = false;
        int started = AuthManager.requestAuthInfo(context, ServerConfig.getDefaultName(), ServerConfig.getHostName(),
                accountName, new AuthManagerListener() {
                    @Override
                    public boolean notifyStateChanged(AuthState state) {
                        return !stopped;
                    }

                    @Override
                    public void respondAuthInfo(AuthInfo authInfo) {
                        if (!stopped) {
                            listener.onSendResult(new SendResult(authInfo.getUserName(), authInfo.getPassword()));
                        }
                    }

                    @Override
                    public void notifyError(int errorCode, String errorMessage) {
                        if (!stopped) {
                            listener.onSendError(new SendError(errorCode, errorMessage));
                        }
                    }
                });
        if (started != AuthManagerException.AUTH_REQ_START_OK) {
            listener.onSendError(new SendError(started, null));
        }
    }

    public void stop() {
        stopped = true;
        AuthManager.cancelRequestAuthInfo();
    }

    /**
     * An error dialog with the title, and the message followed by the error code, shown at once: its caller
     * (MyAddressUpdater's error runnable, on a sign-in answer that comes at any time) only keeps it.
     */
    public static AlertDialog createErrorDialog(Context context, int titleId, int code, String message) {
        return new AlertDialog.Builder(context).setTitle(titleId)
                .setMessage(code == 0 ? message : message + " (" + code + ")")
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
