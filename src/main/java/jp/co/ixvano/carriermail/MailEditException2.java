/*
 * Unchecked exception without members, caught and ignored by the mail editing fragment.
 */
package jp.co.ixvano.carriermail;

public class MailEditException2 extends RuntimeException {
}
