/*
 * Unchecked exception caught by SyncKeyGuard's static initializer and createLog.
 */
package jp.co.ixvano.carriermail;

public class SyncGuardInitException extends RuntimeException {
}
