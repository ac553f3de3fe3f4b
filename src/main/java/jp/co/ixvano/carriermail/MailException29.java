/*
 * Unchecked exception that adds no fields, constructors or message of its own.
 */
package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class MailException29 extends RuntimeException {
}
