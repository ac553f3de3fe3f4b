package jp.co.ixvano.carriermail;

/**
 * メールペイロード例外です。
 */
public class MailPayloadException extends RuntimeException {
	
}
