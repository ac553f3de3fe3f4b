/*
 * Unchecked exception with no fields; ReadMailAction catches it and falls back to false, null or
 * no action.
 */
package jp.co.ixvano.carriermail;

public class ReadException extends RuntimeException {
}
