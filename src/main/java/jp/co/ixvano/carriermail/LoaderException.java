/*
 * Unchecked exception with no members; MessageListLoader catches and ignores it.
 */
package jp.co.ixvano.carriermail;

public class LoaderException extends RuntimeException {
}
