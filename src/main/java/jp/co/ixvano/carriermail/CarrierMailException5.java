/*
 * Unchecked exception with no members; FlashElement catches it in several methods.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailException5 extends RuntimeException {

}
