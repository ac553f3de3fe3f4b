/*
 * Unchecked exception that adds no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class IoStateException extends RuntimeException {
}
