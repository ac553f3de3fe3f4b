/*
 * Unchecked exception with only the default constructor and inherited RuntimeException members.
 */
package jp.co.ixvano.carriermail;

public class MailNotifyException extends RuntimeException
{

}
