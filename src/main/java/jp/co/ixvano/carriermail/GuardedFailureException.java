/*
 * Declares an unchecked exception that many application methods catch, returning null or false.
 */
package jp.co.ixvano.carriermail;

public class GuardedFailureException extends RuntimeException {
}
