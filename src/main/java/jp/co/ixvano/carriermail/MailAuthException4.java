package jp.co.ixvano.carriermail;

/**
 * メール認証例外。
 */
public class MailAuthException4 extends RuntimeException {
}
