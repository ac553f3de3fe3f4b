/*
 * Unchecked exception with no members; controller methods catch and discard it.
 */
package jp.co.ixvano.carriermail;

public class MailEditException3 extends RuntimeException {
}
