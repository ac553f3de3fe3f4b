package jp.co.ixvano.carriermail;

/**
 * メールリトライ例外です。
 */
public class MailRetryException extends RuntimeException {
	
}
