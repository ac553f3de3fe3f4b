/*
 * Plain unchecked exception with no members of its own.
 */
package jp.co.ixvano.carriermail;

public class MailException27 extends RuntimeException {
}
