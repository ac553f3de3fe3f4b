package jp.co.ixvano.carriermail;

/**
 * ネットワーク接続例外。
 */
public class MailNetworkException extends RuntimeException {
}
