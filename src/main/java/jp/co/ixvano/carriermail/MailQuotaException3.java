/*
 * Unchecked exception type with no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class MailQuotaException3 extends RuntimeException {
}
