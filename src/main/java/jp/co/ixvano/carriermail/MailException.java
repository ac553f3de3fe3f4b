/*
 * Unchecked exception that the sender code catches and swallows around its steps.
 */
package jp.co.ixvano.carriermail;

public class MailException extends RuntimeException {
}
