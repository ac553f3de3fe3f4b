/*
 * Unchecked exception whose no-argument constructor leaves message and cause null.
 */
package jp.co.ixvano.carriermail;

public class MailStateException extends java.lang.RuntimeException
{
    public MailStateException()
    {
        super();
    }
}
