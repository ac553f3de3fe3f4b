/*
 * Unchecked exception type carrying no message or fields of its own.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailStateException4 extends RuntimeException {
}
