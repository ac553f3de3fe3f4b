/*
 * Unchecked exception that ActivityTask's handlers catch and discard.
 */
package jp.co.ixvano.carriermail;

public class ActivityTaskException extends RuntimeException {
}
