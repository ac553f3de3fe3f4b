/*
 * Unchecked exception that FileDeleteTask's handlers catch and discard.
 */
package jp.co.ixvano.carriermail;

public class FileTaskException extends RuntimeException {
}
