/*
 * Unchecked exception with no message; many MimePart methods catch and ignore it.
 */
package jp.co.ixvano.carriermail;

public class MailRuntimeException7 extends RuntimeException {

	public MailRuntimeException7() {
	}

}
