/*
 * Unchecked exception that AttachmentHelper catches and swallows around many of its calls.
 */
package jp.co.ixvano.carriermail;

public class MailFlowException extends RuntimeException {
}
