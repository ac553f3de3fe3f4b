package jp.co.ixvano.carriermail;

/**
 * メールアドレス例外です。
 */
public class MailAddressException4 extends RuntimeException {
	
}
