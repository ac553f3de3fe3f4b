package jp.co.ixvano.carriermail;

/**
 * FileContent内部で捕捉される実行時例外。
 */
public class ContentReadException extends RuntimeException {
}
