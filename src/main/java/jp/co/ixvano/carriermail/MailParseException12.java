package jp.co.ixvano.carriermail;

/**
 * メールパース例外です。
 */
public class MailParseException12 extends RuntimeException {
	
}
