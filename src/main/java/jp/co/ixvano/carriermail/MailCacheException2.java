package jp.co.ixvano.carriermail;

/**
 * メールキャッシュ例外。
 */
public class MailCacheException2 extends RuntimeException {
}
