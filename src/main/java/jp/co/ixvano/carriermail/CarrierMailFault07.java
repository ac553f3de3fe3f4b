/*
 * Unchecked exception without message or cause; CacheEntry methods catch it and continue.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailFault07 extends RuntimeException {

    public CarrierMailFault07() {
    }

}
