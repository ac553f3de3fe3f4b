/*
 * Unchecked exception that adds no members beyond the implicit default constructor.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailException9 extends RuntimeException {
}
