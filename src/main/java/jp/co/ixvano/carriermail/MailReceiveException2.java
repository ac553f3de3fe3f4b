package jp.co.ixvano.carriermail;

/**
 * メール受信例外。
 */
public class MailReceiveException2 extends RuntimeException {
}
