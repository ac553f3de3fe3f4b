/*
 * Unchecked exception with no state; AccountStore3 catches it around each provider call and
 * returns its default value.
 */
package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class StorageException13 extends RuntimeException {
}
