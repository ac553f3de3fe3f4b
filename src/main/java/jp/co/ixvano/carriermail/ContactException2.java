/*
 * Unchecked exception that adds nothing to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class ContactException2 extends RuntimeException {
}
