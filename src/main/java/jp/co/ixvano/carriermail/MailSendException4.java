package jp.co.ixvano.carriermail;

/**
 * メール送信例外。
 */
public class MailSendException4 extends RuntimeException {
}
