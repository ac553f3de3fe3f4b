/*
 * Unchecked exception adding no fields, constructors or messages to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailException16 extends RuntimeException {}
