/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class CallbackException3 extends RuntimeException {
}
