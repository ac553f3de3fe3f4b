/*
 * Unchecked exception type that declares no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class MailStateException5 extends RuntimeException {
}
