/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailIoException2 extends RuntimeException {

}
