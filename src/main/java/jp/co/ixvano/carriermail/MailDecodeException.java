/*
 * Unchecked exception whose only constructor leaves message and cause unset.
 */
package jp.co.ixvano.carriermail;

public class MailDecodeException extends java.lang.RuntimeException
{
    public MailDecodeException()
    {
        super();
    }
}
