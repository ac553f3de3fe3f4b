/*
 * Unchecked exception type; declares nothing and inherits all behaviour from RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailSettingsException extends RuntimeException
{

}
