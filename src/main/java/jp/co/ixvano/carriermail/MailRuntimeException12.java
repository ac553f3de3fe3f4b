/*
 * Unchecked exception built only through the implicit constructor, without message or cause.
 */
package jp.co.ixvano.carriermail;

public class MailRuntimeException12 extends RuntimeException {
}
