/*
 * Unchecked exception type that adds no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class EncodingException extends RuntimeException {

}
