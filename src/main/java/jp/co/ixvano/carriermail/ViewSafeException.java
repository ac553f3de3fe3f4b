package jp.co.ixvano.carriermail;

/**
 * Unchecked exception type that declares nothing beyond what RuntimeException provides.
 */
public class ViewSafeException extends RuntimeException {}
