package jp.co.ixvano.carriermail;

/**
 * メール読み込み中止例外です。
 */
public class MailLoadAbortException extends RuntimeException {
	
}
