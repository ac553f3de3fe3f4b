/*
 * Unchecked exception carrying no state beyond what RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class StorageFailureException extends RuntimeException {
}
