/*
 * Unchecked exception that BatchTask's handlers catch and discard.
 */
package jp.co.ixvano.carriermail;

public class BatchTaskException extends RuntimeException {
}
