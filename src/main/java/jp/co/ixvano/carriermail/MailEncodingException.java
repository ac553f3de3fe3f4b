/*
 * Unchecked exception with no message; MultipartBody's methods catch and discard it.
 */
package jp.co.ixvano.carriermail;

public class MailEncodingException extends RuntimeException {

	public MailEncodingException() {
	}

}
