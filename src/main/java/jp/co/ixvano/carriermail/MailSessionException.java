package jp.co.ixvano.carriermail;

/**
 * メールセッション例外です。
 */
public class MailSessionException extends RuntimeException {
	
}
