/*
 * An unchecked exception type whose only content is what RuntimeException supplies.
 */
package jp.co.ixvano.carriermail;

public class MailFormatException2 extends RuntimeException {
}
