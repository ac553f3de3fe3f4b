/*
 * Unchecked exception with no added members; many CarrierAuthManager helpers catch it and return
 * null instead.
 */
package jp.co.ixvano.carriermail;

public class CarrierRuntimeException extends RuntimeException {
}
