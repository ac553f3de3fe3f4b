/*
 * Unchecked exception with an explicit no-argument constructor and no message.
 */
package jp.co.ixvano.carriermail;

public class AppFault extends RuntimeException
{
	public AppFault()
	{
	}

}
