/*
 * Unchecked exception type carrying nothing beyond what RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class MailIoException extends RuntimeException {
}
