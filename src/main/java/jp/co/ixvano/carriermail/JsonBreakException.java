/*
 * Unchecked exception with no message; serializer methods catch it and return fallbacks.
 */
package jp.co.ixvano.carriermail;

public class JsonBreakException extends RuntimeException {}
