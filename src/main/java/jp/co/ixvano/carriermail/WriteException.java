/*
 * Unchecked exception type with no constructors, fields or methods of its own.
 */
package jp.co.ixvano.carriermail;

public class WriteException extends RuntimeException {

}
