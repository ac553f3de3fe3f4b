/*
 * Unchecked exception that CacheItem's setters and resource readers catch.
 */
package jp.co.ixvano.carriermail;

public class RingSettingException extends RuntimeException {
}
