/*
 * Unchecked exception with no message, fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class ValidationException7 extends RuntimeException {}
