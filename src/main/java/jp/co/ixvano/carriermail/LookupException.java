/*
 * Unchecked exception that the logger setup in MailSender2 catches and ignores.
 */
package jp.co.ixvano.carriermail;

public class LookupException extends RuntimeException {
}
