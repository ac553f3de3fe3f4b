/*
 * Unchecked exception with no message or data; callers distinguish it by type.
 */
package jp.co.ixvano.carriermail;

public class MailFormatException4 extends RuntimeException {}
