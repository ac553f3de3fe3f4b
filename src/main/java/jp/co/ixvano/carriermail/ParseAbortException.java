package jp.co.ixvano.carriermail;

/**
 * 処理中断用の実行時例外です。
 */
public class ParseAbortException extends RuntimeException {
}
