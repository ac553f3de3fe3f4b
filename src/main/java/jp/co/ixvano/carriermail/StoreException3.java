package jp.co.ixvano.carriermail;

/**
 * ストア操作で発生する例外
 */
public class StoreException3 extends RuntimeException {
}
