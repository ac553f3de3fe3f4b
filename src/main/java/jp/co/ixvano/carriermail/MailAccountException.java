/*
 * Unchecked exception declaring no members beyond those inherited from RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailAccountException extends RuntimeException
{
}
