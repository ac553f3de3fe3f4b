package jp.co.ixvano.carriermail;

/**
 * メールクエリ例外です。
 */
public class MailQueryException22 extends RuntimeException {
	
}
