/*
 * Unchecked exception caught by AppKeyGuard's static initializer and createLog.
 */
package jp.co.ixvano.carriermail;

public class KeyGuardInitException extends RuntimeException {
}
