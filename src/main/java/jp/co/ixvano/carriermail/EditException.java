/*
 * Unchecked exception with no fields, caught and ignored throughout the edit buffer.
 */
package jp.co.ixvano.carriermail;

public class EditException extends RuntimeException {
}
