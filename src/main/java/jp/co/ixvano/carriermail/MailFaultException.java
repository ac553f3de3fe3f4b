/*
 * Unchecked exception type with no fields and only the default constructor.
 */
package jp.co.ixvano.carriermail;

public class MailFaultException extends RuntimeException {
}
