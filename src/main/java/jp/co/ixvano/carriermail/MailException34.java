/*
 * Unchecked exception with no members; MailUtils catches it, falling back to false or 0.
 */
package jp.co.ixvano.carriermail;

public class MailException34 extends RuntimeException {}
