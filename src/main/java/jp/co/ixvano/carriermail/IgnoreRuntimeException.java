/*
 * Unchecked exception type with no fields, message or extra behavior.
 */
package jp.co.ixvano.carriermail;

public class IgnoreRuntimeException extends RuntimeException {
}
