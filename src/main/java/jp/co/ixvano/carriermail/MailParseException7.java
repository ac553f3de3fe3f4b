/*
 * Unchecked exception type with no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class MailParseException7 extends RuntimeException {}
