/*
 * An unchecked exception with nothing of its own, so throwers need no throws clause.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailException6 extends RuntimeException {

}
