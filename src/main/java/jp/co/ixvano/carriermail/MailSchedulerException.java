/*
 * Unchecked exception with no members of its own beyond RuntimeException's.
 */
package jp.co.ixvano.carriermail;

public class MailSchedulerException extends RuntimeException
{

}
