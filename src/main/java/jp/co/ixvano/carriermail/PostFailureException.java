/*
 * Unchecked exception that LoadThread catches and ignores when setting or posting its callback.
 */
package jp.co.ixvano.carriermail;

public class PostFailureException extends RuntimeException {
}
