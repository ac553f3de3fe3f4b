package jp.co.ixvano.carriermail;

/**
 * Unchecked exception that callers catch and ignore.
 */
public class SilentException extends RuntimeException {}
