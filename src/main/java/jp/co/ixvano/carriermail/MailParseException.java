package jp.co.ixvano.carriermail;

/**
 * 処理中の想定外の状態を知らせる非検査例外。
 */
public class MailParseException extends RuntimeException {

}
