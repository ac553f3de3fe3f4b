/*
 * Unchecked exception with no members; FileCache2 catches and ignores it around many operations.
 */
package jp.co.ixvano.carriermail;

public class CacheException3 extends RuntimeException {
}
