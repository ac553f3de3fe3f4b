/*
 * Unchecked exception without message or cause, caught throughout the attachment save task.
 */
package jp.co.ixvano.carriermail;

public class MailOperationException extends java.lang.RuntimeException
{
    public MailOperationException()
    {
        super();
    }
}
