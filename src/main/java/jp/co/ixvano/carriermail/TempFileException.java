/*
 * Unchecked exception; TempFile methods catch it and return null or exit.
 */
package jp.co.ixvano.carriermail;

public class TempFileException extends RuntimeException {}
