/*
 * An unchecked exception with no members beyond those it inherits from RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailAuthException extends RuntimeException {
}
