package jp.co.ixvano.carriermail;

/**
 * メールキュー例外。
 */
public class MailQueueException extends RuntimeException {
}
