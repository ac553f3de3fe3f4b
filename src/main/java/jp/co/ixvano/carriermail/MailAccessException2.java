package jp.co.ixvano.carriermail;

/**
 * メールアクセス例外です。
 */
public class MailAccessException2 extends RuntimeException {
	
}
