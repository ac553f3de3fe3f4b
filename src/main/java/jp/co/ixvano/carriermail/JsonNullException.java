/*
 * Unchecked exception with no message; several reader methods catch it and return null.
 */
package jp.co.ixvano.carriermail;

public class JsonNullException extends RuntimeException {}
