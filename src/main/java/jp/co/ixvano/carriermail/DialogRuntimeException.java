/*
 * Unchecked exception caught by many BaseDialogFragment3 methods and builder setters.
 */
package jp.co.ixvano.carriermail;

public class DialogRuntimeException extends RuntimeException {
}
