/*
 * Unchecked exception type with no state beyond that of RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailConfigException extends RuntimeException {
}
