/*
 * Unchecked exception type that adds no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class DialogStateException extends RuntimeException {
}
