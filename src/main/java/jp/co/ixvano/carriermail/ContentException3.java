package jp.co.ixvano.carriermail;

/**
 * 実行時例外です。
 */
public class ContentException3 extends RuntimeException {
}
