/*
 * Unchecked exception with a single no-argument constructor, so message and cause stay null.
 */
package jp.co.ixvano.carriermail;

public class MailTimeoutException extends java.lang.RuntimeException
{
    public MailTimeoutException()
    {
        super();
    }
}
