/*
 * Unchecked exception with no message or cause, built without arguments.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailFault11 extends RuntimeException {

    public CarrierMailFault11() {
    }

}
