/*
 * Unchecked exception declaring no fields, constructors or methods of its own.
 */
package jp.co.ixvano.carriermail;

public class MailStateException13 extends RuntimeException {
}
