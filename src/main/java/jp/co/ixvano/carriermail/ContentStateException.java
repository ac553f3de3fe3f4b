package jp.co.ixvano.carriermail;

/**
 * BufferedMailContent内部で捕捉される実行時例外。
 */
public class ContentStateException extends RuntimeException {
}
