package jp.co.ixvano.carriermail;

/**
 * メールクォータ例外です。
 */
public class MailQuotaException4 extends RuntimeException {
	
}
