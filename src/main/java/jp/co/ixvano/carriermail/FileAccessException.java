/*
 * Unchecked exception type adding nothing to RuntimeException beyond its own name.
 */
package jp.co.ixvano.carriermail;

public class FileAccessException extends RuntimeException {}
