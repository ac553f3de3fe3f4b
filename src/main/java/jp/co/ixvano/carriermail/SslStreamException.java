/*
 * Unchecked exception with no fields or constructors beyond the implicit one.
 */
package jp.co.ixvano.carriermail;

public class SslStreamException extends RuntimeException
{
}
