/*
 * Unchecked exception with no message; ResponseParser catches it and returns null or zero.
 */
package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class InternalRuntimeException extends RuntimeException {
	public InternalRuntimeException() {
		super();
	}
}
