/*
 * Unchecked exception with no message or data; callers distinguish it by type.
 */
package jp.co.ixvano.carriermail;

public class MailAuthException7 extends RuntimeException {}
