/*
 * Unchecked exception with no state, caught and ignored by ServerResponse2's setters.
 */
package jp.co.ixvano.carriermail;

public class MailSetterException extends RuntimeException {
}
