package jp.co.ixvano.carriermail;

/**
 * メールフォルダ例外です。
 */
public class MailFolderException4 extends RuntimeException {
	
}
