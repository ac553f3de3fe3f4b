/*
 * Unchecked exception type that adds no fields, constructors or methods to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailSyncException2 extends RuntimeException
{
}
