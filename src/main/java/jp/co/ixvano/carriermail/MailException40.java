/*
 * Unchecked exception with no members; ClickThrottle catches it and reports the gate as not taken.
 */
package jp.co.ixvano.carriermail;

public class MailException40 extends RuntimeException {}
