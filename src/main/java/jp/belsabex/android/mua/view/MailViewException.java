/*
 * Unchecked base exception for mail view errors; its four constructors pass their arguments
 * straight to RuntimeException.
 */
package jp.belsabex.android.mua.view;

/**
  メールViewに依存する例外のスーパークラス.
 */
public class MailViewException extends RuntimeException {

	public MailViewException() {
		super();
	}

	public MailViewException(String message) {
		super(message);
	}

	public MailViewException(String message, Throwable cause) {
		super(message, cause);
	}

	public MailViewException(Throwable cause) {
		super(cause);
	}

}
