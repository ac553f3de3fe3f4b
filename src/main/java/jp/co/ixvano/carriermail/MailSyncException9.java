/*
 * Unchecked exception type that declares no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class MailSyncException9 extends RuntimeException {
}
