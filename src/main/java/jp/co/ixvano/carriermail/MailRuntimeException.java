/*
 * Unchecked exception with no members, caught and dropped by the export task.
 */
package jp.co.ixvano.carriermail;

public class MailRuntimeException extends RuntimeException {
}
