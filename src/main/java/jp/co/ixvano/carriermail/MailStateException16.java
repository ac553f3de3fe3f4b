package jp.co.ixvano.carriermail;

/**
 * メール状態例外です。
 */
public class MailStateException16 extends RuntimeException {
	
}
