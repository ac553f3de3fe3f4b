package jp.co.ixvano.carriermail;

/**
 * メール設定例外です。
 */
public class MailConfigException5 extends RuntimeException {
	
}
