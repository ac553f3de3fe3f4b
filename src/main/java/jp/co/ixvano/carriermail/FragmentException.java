/*
 * Unchecked exception with no members; the plain fragment catches and discards it.
 */
package jp.co.ixvano.carriermail;

public class FragmentException extends RuntimeException {
}
