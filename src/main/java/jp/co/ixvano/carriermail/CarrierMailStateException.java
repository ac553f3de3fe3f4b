/*
 * An unchecked exception type that adds no fields or methods to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailStateException extends RuntimeException {
}
