package jp.co.ixvano.carriermail;

/**
 * メール状態異常例外。
 */
public class MailStateException10 extends RuntimeException {
}
