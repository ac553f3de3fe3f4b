/*
 * Unchecked exception with no added state, caught and ignored by PreviewScrollHandler.
 */
package jp.co.ixvano.carriermail;

public class ScrollException extends RuntimeException {

}
