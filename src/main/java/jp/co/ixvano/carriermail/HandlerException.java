/*
 * Unchecked exception with no added state, caught and ignored throughout PreviewEventHandler.
 */
package jp.co.ixvano.carriermail;

public class HandlerException extends RuntimeException {

}
