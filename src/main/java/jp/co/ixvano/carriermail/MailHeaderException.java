/*
 * Unchecked exception with no message; many MailHeaders helpers catch it and return defaults.
 */
package jp.co.ixvano.carriermail;

public class MailHeaderException extends RuntimeException {

	public MailHeaderException() {
	}

}
