/*
 * Unchecked exception that PreviewDialog catches and silently ignores around its work.
 */
package jp.co.ixvano.carriermail;

public class PreviewRuntimeException extends RuntimeException {}
