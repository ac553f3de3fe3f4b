/*
 * Declares an unchecked exception type with only the implicit default constructor.
 */
package jp.co.ixvano.carriermail;

public class LatchException extends RuntimeException {
}
