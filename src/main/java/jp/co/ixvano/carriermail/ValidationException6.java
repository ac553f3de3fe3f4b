/*
 * Unchecked exception with no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class ValidationException6 extends RuntimeException {
}
