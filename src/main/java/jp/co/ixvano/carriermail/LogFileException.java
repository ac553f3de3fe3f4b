/*
 * Unchecked exception that LoggingSSLSocket catches and ignores around its log handling.
 */
package jp.co.ixvano.carriermail;

public class LogFileException extends RuntimeException{
	
}
