/*
 * Unchecked exception type that adds no fields, constructors or methods to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailParseException3 extends RuntimeException
{
}
