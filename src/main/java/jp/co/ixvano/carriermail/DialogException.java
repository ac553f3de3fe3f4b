/*
 * Unchecked exception type that declares no fields or methods of its own.
 */
package jp.co.ixvano.carriermail;

public class DialogException extends RuntimeException {
}
