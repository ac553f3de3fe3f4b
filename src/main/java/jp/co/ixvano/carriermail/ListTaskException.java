/*
 * Unchecked exception that ListUpdateTask's handlers catch and discard.
 */
package jp.co.ixvano.carriermail;

public class ListTaskException extends RuntimeException {
}
