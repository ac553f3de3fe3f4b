/*
 * Unchecked exception type with no members beyond those RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class ChannelException extends RuntimeException
{
}
