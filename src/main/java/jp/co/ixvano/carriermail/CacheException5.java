/*
 * Unchecked exception type with no message and no cause.
 */
package jp.co.ixvano.carriermail;

public class CacheException5 extends RuntimeException {
    public CacheException5() {
    }
}
