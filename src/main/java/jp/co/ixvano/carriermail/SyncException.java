/*
 * Unchecked exception without members, caught around the sync task's calls.
 */
package jp.co.ixvano.carriermail;

public class SyncException extends RuntimeException {
}
