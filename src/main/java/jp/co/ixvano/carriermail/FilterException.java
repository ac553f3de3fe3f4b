/*
 * Unchecked exception that MailFilter catches and swallows in two places.
 */
package jp.co.ixvano.carriermail;

public class FilterException extends RuntimeException {
}
