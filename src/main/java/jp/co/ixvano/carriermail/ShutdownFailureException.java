/*
 * Declares an unchecked exception type that adds no fields or methods.
 */
package jp.co.ixvano.carriermail;

public class ShutdownFailureException extends RuntimeException {
}
