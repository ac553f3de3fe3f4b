/*
 * Unchecked exception with no message or cause, built without arguments.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailFault01 extends RuntimeException {

    public CarrierMailFault01() {
    }

}
