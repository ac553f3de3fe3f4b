/*
 * Unchecked exception with nothing of its own beyond what RuntimeException supplies.
 */
package jp.co.ixvano.carriermail;

public class MailStoreException extends RuntimeException
{
}
