package jp.co.ixvano.carriermail;

/**
 * プッシュメール通知例外。
 */
public class MailNotifyException2 extends RuntimeException {

}
