package jp.co.ixvano.carriermail;

/**
 * 実行時例外。
 */
public class ConversionException2 extends RuntimeException {
}
