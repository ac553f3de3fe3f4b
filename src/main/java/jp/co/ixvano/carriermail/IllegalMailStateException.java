/*
 * Unchecked exception with no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class IllegalMailStateException extends RuntimeException {
}
