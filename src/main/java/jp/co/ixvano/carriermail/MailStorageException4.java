package jp.co.ixvano.carriermail;

/**
 * メールストレージ例外。
 */
public class MailStorageException4 extends RuntimeException {
}
