/*
 * Unchecked exception without message or cause; PairList catches it, some methods returning null.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailFault16 extends RuntimeException {

    public CarrierMailFault16() {
    }

}
