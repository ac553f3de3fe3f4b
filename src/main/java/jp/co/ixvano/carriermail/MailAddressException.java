/*
 * Unchecked exception type with no members beyond those RuntimeException supplies.
 */
package jp.co.ixvano.carriermail;

public class MailAddressException extends RuntimeException
{

}
