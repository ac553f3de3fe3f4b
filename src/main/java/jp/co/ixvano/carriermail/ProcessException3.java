/*
 * Unchecked exception type that adds nothing to RuntimeException's behaviour.
 */
package jp.co.ixvano.carriermail;

public class ProcessException3 extends RuntimeException {
}
