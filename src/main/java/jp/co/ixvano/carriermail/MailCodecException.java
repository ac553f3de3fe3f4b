package jp.co.ixvano.carriermail;

/**
 * メールコーデック例外です。
 */
public class MailCodecException extends RuntimeException {
	
}
