package jp.co.ixvano.carriermail;

/**
 * {@link TempFileInputStream} の読み込み処理で捕捉される実行時例外です。
 */
public class TempFileReadException extends RuntimeException {
}
