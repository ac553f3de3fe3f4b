/*
 * Declares an unchecked exception that adds no state or behavior of its own.
 */
package jp.co.ixvano.carriermail;

public class AuthRuntimeException extends RuntimeException {
}
