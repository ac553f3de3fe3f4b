/*
 * Unchecked exception with no members; LoggingAsyncTask catches and ignores it.
 */
package jp.co.ixvano.carriermail;

public class TaskStateException extends RuntimeException   {
}
