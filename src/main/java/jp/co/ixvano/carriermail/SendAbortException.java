/*
 * Unchecked exception; the FINISHED handler in SendCallback catches it and ignores it.
 */
package jp.co.ixvano.carriermail;

public class SendAbortException extends RuntimeException {
}
