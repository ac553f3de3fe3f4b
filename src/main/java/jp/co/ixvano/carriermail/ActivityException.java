/*
 * Unchecked exception that DownloadConflictActivity's handlers catch and ignore.
 */
package jp.co.ixvano.carriermail;

public class ActivityException extends RuntimeException {
}
