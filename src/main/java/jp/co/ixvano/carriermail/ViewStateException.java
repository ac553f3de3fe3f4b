/*
 * Unchecked exception declaring nothing beyond what RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class ViewStateException extends RuntimeException {}
