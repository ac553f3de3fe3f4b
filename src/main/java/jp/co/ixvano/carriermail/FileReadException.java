/*
 * Unchecked exception caught by FileContentSource around its file accesses.
 */
package jp.co.ixvano.carriermail;

public class FileReadException extends RuntimeException {
}
