/*
 * Unchecked exception with no members; LoadResultHolder catches it around slot access.
 */
package jp.co.ixvano.carriermail;

public class CacheException4 extends RuntimeException {
}
