/*
 * RuntimeException subclass that declares nothing, carrying no message or cause itself.
 */
package jp.co.ixvano.carriermail;

public class MailSendException2 extends RuntimeException {}
