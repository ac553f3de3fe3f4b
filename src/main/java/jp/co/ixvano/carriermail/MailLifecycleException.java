/*
 * Unchecked exception that MailActivity.onCreate catches and ignores.
 */
package jp.co.ixvano.carriermail;

public class MailLifecycleException extends RuntimeException {
}
