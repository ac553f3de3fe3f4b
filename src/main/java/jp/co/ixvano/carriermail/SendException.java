/*
 * Unchecked exception with no fields; SendMailAction catches it and falls back to false, null or
 * no action.
 */
package jp.co.ixvano.carriermail;

public class SendException extends RuntimeException {
}
