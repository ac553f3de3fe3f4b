/*
 * Unchecked exception type that adds no fields or constructors.
 */
package jp.co.ixvano.carriermail;

public class MailProtocolException extends RuntimeException {
}
