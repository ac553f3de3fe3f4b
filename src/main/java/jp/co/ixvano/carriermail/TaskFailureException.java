/*
 * Unchecked exception that PageLoadTask's handlers catch and discard.
 */
package jp.co.ixvano.carriermail;

public class TaskFailureException extends RuntimeException {
}
