package jp.co.ixvano.carriermail;

/**
 * TempFileContent内部で捕捉される実行時例外。
 */
public class ContentIOException extends RuntimeException {
}
