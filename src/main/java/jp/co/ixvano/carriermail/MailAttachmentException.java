/*
 * Unchecked exception declaring nothing of its own; behaves as a plain RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailAttachmentException extends RuntimeException
{

}
