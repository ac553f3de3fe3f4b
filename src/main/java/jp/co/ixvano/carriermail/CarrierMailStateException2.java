/*
 * Unchecked exception type that declares no members of its own.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailStateException2 extends RuntimeException {

}
