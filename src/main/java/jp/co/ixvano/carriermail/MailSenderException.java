/*
 * Unchecked exception type caught by MailSender's static logger setup.
 */
package jp.co.ixvano.carriermail;

public class MailSenderException extends RuntimeException {}
