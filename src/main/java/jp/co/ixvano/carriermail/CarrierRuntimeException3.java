/*
 * Unchecked exception type that adds no members of its own.
 */
package jp.co.ixvano.carriermail;

public class CarrierRuntimeException3 extends RuntimeException{

}
