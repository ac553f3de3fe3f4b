/*
 * Unchecked exception that the AccessChecker status wrappers catch, returning null instead.
 */
package jp.co.ixvano.carriermail;

public class SessionException extends RuntimeException {
}
