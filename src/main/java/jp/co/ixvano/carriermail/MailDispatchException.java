package jp.co.ixvano.carriermail;

/**
 * メール発送例外です。
 */
public class MailDispatchException extends RuntimeException {
	
}
