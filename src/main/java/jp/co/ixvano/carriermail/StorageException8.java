/*
 * Unchecked exception type with nothing beyond what RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class StorageException8 extends RuntimeException {
}
