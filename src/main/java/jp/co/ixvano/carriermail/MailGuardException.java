/*
 * Unchecked exception with no state, caught by MailEntry3 around loading, posting and init.
 */
package jp.co.ixvano.carriermail;

public class MailGuardException extends RuntimeException {
}
