/*
 * Unchecked exception type, with no members of its own, used by the builder's catch clauses.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailException4 extends RuntimeException {
}
