/*
 * Unchecked exception type that declares no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class MailStateException14 extends RuntimeException {
}
