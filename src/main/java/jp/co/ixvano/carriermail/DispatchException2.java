/*
 * Declares an unchecked exception type with no members beyond the default constructor.
 */
package jp.co.ixvano.carriermail;

public class DispatchException2 extends RuntimeException {
}
