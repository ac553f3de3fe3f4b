/*
 * Unchecked exception; MailProviderImpl catches it around store calls and returns a default.
 */
package jp.co.ixvano.carriermail;

public class MailDbException extends RuntimeException {
}
