/*
 * Unchecked exception that DirectCheckRunner catches and ignores around finish.
 */
package jp.co.ixvano.carriermail;

public class CheckTimeoutException extends RuntimeException {}
