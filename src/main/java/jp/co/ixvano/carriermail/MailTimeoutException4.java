package jp.co.ixvano.carriermail;

/**
 * メールタイムアウト例外です。
 */
public class MailTimeoutException4 extends RuntimeException {
	
}
