/*
 * Unchecked exception type adding no fields or methods beyond RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailDataException extends RuntimeException {
}
