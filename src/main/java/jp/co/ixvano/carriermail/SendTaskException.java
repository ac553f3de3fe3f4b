/*
 * Unchecked exception type caught around MailSendTask2's start, saveState and worker callbacks.
 */
package jp.co.ixvano.carriermail;

public class SendTaskException extends RuntimeException {}
