/*
 * Unchecked exception for mail view failures; MailView wraps core throwables in it for EXCEPTION
 * events.
 */
package jp.belsabex.android.mua.compat.view;

public class MailViewException extends RuntimeException {
	public MailViewException() {
	}

	public MailViewException(java.lang.String s) {
		super(s);
	}

	public MailViewException(java.lang.String s, java.lang.Throwable cause) {
		super(s, cause);
	}

	public MailViewException(Throwable cause) {
		super(cause);
	}
}
