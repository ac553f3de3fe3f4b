package jp.co.ixvano.carriermail;

/**
 * 索引例外クラスです。
 */
public class MailIndexException extends RuntimeException {
	
}
