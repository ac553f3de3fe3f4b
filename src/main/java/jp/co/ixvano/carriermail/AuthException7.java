/*
 * Unchecked exception that adds nothing to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class AuthException7 extends RuntimeException {

}
