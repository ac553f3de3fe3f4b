/*
 * Unchecked exception type adding nothing beyond the behaviour it inherits from RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailFolderException2 extends RuntimeException
{

}
