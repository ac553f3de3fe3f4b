/*
 * Unchecked exception with only the implicit no-argument constructor, so no message can be passed
 * to it.
 */
package jp.co.ixvano.carriermail;

public class MailStoreException2 extends RuntimeException
{

}
