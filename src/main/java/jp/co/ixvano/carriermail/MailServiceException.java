/*
 * An unchecked exception with an empty body; the scheduler below catches it around store and task
 * calls.
 */
package jp.co.ixvano.carriermail;

public class MailServiceException extends RuntimeException {
}
