/*
 * Unchecked exception without members, caught in the result step's callbacks.
 */
package jp.co.ixvano.carriermail;

public class StateException2 extends RuntimeException {
}
