/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailStateException3 extends RuntimeException {

}
