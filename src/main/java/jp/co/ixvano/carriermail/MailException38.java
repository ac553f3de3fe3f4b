/*
 * Unchecked exception adding no fields, constructors or messages to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailException38 extends RuntimeException {}
