package jp.co.ixvano.carriermail;

/**
 * FallbackContent内部で捕捉される実行時例外。
 */
public class UnsupportedContentException extends RuntimeException {
}
