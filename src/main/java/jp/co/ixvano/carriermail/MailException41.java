/*
 * Unchecked exception with no members; DateFormatUtils helpers catch it and return null.
 */
package jp.co.ixvano.carriermail;

public class MailException41 extends RuntimeException {}
