/*
 * Unchecked exception that adds no fields or methods to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class CarrierSessionException2 extends RuntimeException {
}
