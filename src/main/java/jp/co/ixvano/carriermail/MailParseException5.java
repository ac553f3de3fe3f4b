/*
 * Unchecked exception that MailListRequest catches in its static block and in logQuery.
 */
package jp.co.ixvano.carriermail;

public class MailParseException5 extends RuntimeException
{

}
