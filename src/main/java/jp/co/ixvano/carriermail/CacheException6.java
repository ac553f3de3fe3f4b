/*
 * Unchecked exception with no state of its own; ObjectCache's eviction check catches it.
 */
package jp.co.ixvano.carriermail;

public class CacheException6 extends RuntimeException {
}
