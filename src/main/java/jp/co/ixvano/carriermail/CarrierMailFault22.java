/*
 * Unchecked exception with no message or cause, built without arguments.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailFault22 extends RuntimeException {

    public CarrierMailFault22() {
    }

}
