/*
 * Unchecked exception type with only the default behaviour of RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailRuntimeException3 extends RuntimeException {
}
