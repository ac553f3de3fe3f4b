/*
 * Unchecked exception caught by DatePickerDialogFragment's lifecycle and click handlers.
 */
package jp.co.ixvano.carriermail;

public class DatePickerRuntimeException extends RuntimeException {
}
