/*
 * Unchecked exception offering only a no-argument constructor, so it carries no message.
 */
package jp.co.ixvano.carriermail;

public class StreamException5 extends RuntimeException
{
	/**
	 * Default constructor.
	 */
	public StreamException5()
	{
		super();
	}
}
