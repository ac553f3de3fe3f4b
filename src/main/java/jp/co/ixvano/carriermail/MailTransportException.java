/*
 * Unchecked exception; needs no throws clause and defines no members of its own.
 */
package jp.co.ixvano.carriermail;

public class MailTransportException extends RuntimeException
{

}
