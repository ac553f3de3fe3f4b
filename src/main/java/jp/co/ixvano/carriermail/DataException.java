/*
 * Unchecked exception type with no fields or members of its own.
 */
package jp.co.ixvano.carriermail;

public class DataException extends RuntimeException {
}
