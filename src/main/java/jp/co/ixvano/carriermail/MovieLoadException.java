/*
 * Unchecked exception with no members of its own.
 */
package jp.co.ixvano.carriermail;

public class MovieLoadException extends RuntimeException {
	
}
