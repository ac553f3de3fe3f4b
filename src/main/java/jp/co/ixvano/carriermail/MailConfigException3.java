package jp.co.ixvano.carriermail;

/**
 * メール設定例外。
 */
public class MailConfigException3 extends RuntimeException {
}
