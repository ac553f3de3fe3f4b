/*
 * Unchecked exception that adds no fields or methods to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailboxException4 extends RuntimeException {
}
