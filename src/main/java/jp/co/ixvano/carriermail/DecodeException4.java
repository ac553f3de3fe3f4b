package jp.co.ixvano.carriermail;

/**
 * MailTextDecoder内部で捕捉される実行時例外。
 */
public class DecodeException4 extends RuntimeException {
}
