/*
 * Unchecked exception with no message, fields or methods of its own.
 */
package jp.co.ixvano.carriermail;

public class TextFormatException extends RuntimeException {}
