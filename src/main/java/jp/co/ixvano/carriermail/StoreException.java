/*
 * Unchecked exception caught by CooperationDatabase, which then returns null, false or nothing.
 */
package jp.co.ixvano.carriermail;

public class StoreException extends RuntimeException {
}
