package jp.co.ixvano.carriermail;

/**
 * メール設定例外です。
 */
public class MailSettingException2 extends RuntimeException {
	
}
