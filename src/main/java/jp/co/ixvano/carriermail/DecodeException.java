/*
 * Unchecked exception carrying no message, fields or extra methods.
 */
package jp.co.ixvano.carriermail;

public class DecodeException extends RuntimeException {}
