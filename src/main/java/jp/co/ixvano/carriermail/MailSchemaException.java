/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailSchemaException extends RuntimeException {

}
