/*
 * Unchecked exception with no state of its own, adding nothing to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class CheckedRuntimeException extends RuntimeException {
}
