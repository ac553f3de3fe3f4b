/*
 * Unchecked exception that PreferenceStore's accessors and static initializer catch and ignore.
 */
package jp.co.ixvano.carriermail;

public class StoreException4 extends RuntimeException {
}
