/*
 * Unchecked exception that AlarmScheduler2 catches and drops in its static block and public
 * methods.
 */
package jp.co.ixvano.carriermail;

public class MailAlarmException extends RuntimeException
{

}
