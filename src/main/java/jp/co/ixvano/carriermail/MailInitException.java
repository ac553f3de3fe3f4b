package jp.co.ixvano.carriermail;

/**
 * 初期化時の想定外の状態を知らせる非検査例外。
 */
public class MailInitException extends RuntimeException {

}
