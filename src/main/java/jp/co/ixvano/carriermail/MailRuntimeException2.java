/*
 * Unchecked exception that MailResponseParser.parse catches and ignores.
 */
package jp.co.ixvano.carriermail;

public class MailRuntimeException2 extends RuntimeException {
}
