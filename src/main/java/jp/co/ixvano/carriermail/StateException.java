/*
 * Unchecked exception adding nothing to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class StateException extends RuntimeException {
}
