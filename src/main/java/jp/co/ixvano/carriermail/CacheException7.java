/*
 * Unchecked exception with no state; MessageRegistry catches it around list access.
 */
package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class CacheException7 extends RuntimeException {
}
