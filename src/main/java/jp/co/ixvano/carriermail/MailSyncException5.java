/*
 * Unchecked exception with only an implicit no-argument constructor and no members of its own.
 */
package jp.co.ixvano.carriermail;

public class MailSyncException5 extends RuntimeException
{

}
