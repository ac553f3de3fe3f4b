/*
 * Unchecked exception type with no message, cause or fields defined.
 */
package jp.co.ixvano.carriermail;

public class NetworkSafeException extends RuntimeException {}
