package jp.co.ixvano.carriermail;

/**
 * キャッシュの各種制御に関する例外
 *
 */
public class CacheException extends RuntimeException {

}
