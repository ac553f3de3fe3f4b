/*
 * Unchecked exception with no extra fields or constructors beyond the default.
 */
package jp.co.ixvano.carriermail;

public class MailStateException11 extends RuntimeException {
}
