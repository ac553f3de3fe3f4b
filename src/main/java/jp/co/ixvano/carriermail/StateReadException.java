/*
 * Unchecked exception type that declares no members of its own.
 */
package jp.co.ixvano.carriermail;

public class StateReadException extends RuntimeException {
}
