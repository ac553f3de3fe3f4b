/*
 * Unchecked exception that AlarmReceiver's static block catches while setting DEBUG and LOG.
 */
package jp.co.ixvano.carriermail;

public class MailReceiverException extends RuntimeException
{

}
