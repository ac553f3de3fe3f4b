/*
 * Declares a memberless unchecked exception; the export worker's methods catch it, returning false
 * or null.
 */
package jp.co.ixvano.carriermail;

public class ExportAbortException extends RuntimeException {
}
