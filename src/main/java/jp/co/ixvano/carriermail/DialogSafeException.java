/*
 * Unchecked exception carrying no message, cause or fields of its own.
 */
package jp.co.ixvano.carriermail;

public class DialogSafeException extends RuntimeException {}
