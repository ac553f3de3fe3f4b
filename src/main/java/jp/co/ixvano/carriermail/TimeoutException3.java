/*
 * Unchecked exception type that adds no state or behaviour to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class TimeoutException3 extends RuntimeException {
}
