/*
 * Unchecked exception type; callers need not declare it, and it adds no members.
 */
package jp.co.ixvano.carriermail;

public class MailQueryException extends RuntimeException
{

}
