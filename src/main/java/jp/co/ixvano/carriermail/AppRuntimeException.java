/*
 * Unchecked exception with no message or cause, built only by its no-argument constructor.
 */
package jp.co.ixvano.carriermail;

public class AppRuntimeException extends RuntimeException {

	public AppRuntimeException(){
		// nop
	}
	
}
