/*
 * Unchecked exception type caught around the edit screen send task's callbacks.
 */
package jp.co.ixvano.carriermail;

public class MailEditTaskException extends RuntimeException {}
