package jp.co.ixvano.carriermail;

/**
 * MailContent内部で捕捉される実行時例外。
 */
public class ContentException4 extends RuntimeException {
}
