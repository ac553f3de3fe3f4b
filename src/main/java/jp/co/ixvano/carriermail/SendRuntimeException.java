/*
 * Unchecked exception told apart by type alone, adding no fields or constructors.
 */
package jp.co.ixvano.carriermail;

public class SendRuntimeException extends RuntimeException {
}
