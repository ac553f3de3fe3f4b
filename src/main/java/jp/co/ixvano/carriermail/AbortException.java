/*
 * Unchecked exception with no fields; RetryAction catches it and falls back to false, null or no
 * action.
 */
package jp.co.ixvano.carriermail;

public class AbortException extends RuntimeException {
}
