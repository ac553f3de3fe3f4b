/*
 * Unchecked exception with no message or fields of its own.
 */
package jp.co.ixvano.carriermail;

public class ServiceException3 extends RuntimeException
{
}
