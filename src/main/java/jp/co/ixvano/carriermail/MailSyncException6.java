package jp.co.ixvano.carriermail;

/**
 * メール同期例外。
 */
public class MailSyncException6 extends RuntimeException {
}
