package jp.co.ixvano.carriermail;

/**
 * メール添付例外です。
 */
public class MailAttachmentException3 extends RuntimeException {
	
}
