/*
 * Unchecked exception type that adds no fields, constructors or behaviour to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class CancelException3 extends RuntimeException {
}
