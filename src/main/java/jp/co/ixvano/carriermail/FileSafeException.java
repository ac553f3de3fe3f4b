/*
 * Plain unchecked exception type, declaring no constructors, fields or methods.
 */
package jp.co.ixvano.carriermail;

public class FileSafeException extends RuntimeException {}
