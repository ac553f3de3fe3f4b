package jp.co.ixvano.carriermail;

/**
 * メール同期例外です。
 */
public class MailSyncFailureException extends RuntimeException {
	
}
