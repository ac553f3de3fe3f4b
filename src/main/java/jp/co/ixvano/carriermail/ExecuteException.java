/*
 * Unchecked exception with no members; ThreadedTask.start turns it into a false return.
 */
package jp.co.ixvano.carriermail;

public class ExecuteException extends RuntimeException {
}
