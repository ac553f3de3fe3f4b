/*
 * Declares an unchecked exception, caught and ignored by the trace session methods.
 */
package jp.co.ixvano.carriermail;

public class TraceFailureException extends RuntimeException {
}
