/*
 * Unchecked exception type with no state; callers identify it by class.
 */
package jp.co.ixvano.carriermail;

public class DispatchException extends RuntimeException {
}
