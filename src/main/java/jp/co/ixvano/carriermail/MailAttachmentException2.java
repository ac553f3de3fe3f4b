/*
 * Unchecked exception that adds nothing to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailAttachmentException2 extends RuntimeException {
}
