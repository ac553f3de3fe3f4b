/*
 * Unchecked exception with no message or cause; SpamReportActivity catches it in many methods.
 */
package jp.co.ixvano.carriermail;

public class GuardedRuntimeException2 extends RuntimeException {

	public GuardedRuntimeException2(){
		// nop
	}
}
