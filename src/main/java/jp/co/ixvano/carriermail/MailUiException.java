/*
 * Unchecked exception that MailFragment2 catches and ignores in its lifecycle methods.
 */
package jp.co.ixvano.carriermail;

public class MailUiException extends RuntimeException {
}
