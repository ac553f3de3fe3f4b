/*
 * Unchecked exception; StringUtil methods catch it and return null or false.
 */
package jp.co.ixvano.carriermail;

public class StringException extends RuntimeException {}
