/*
 * Unchecked exception that MailStore5.queryRows turns into a null result.
 */
package jp.co.ixvano.carriermail;

public class MailQueryException2 extends RuntimeException {
}
