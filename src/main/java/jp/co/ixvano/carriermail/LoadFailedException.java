/*
 * Unchecked exception that declares no fields, constructors or methods of its own.
 */
package jp.co.ixvano.carriermail;

public class LoadFailedException extends RuntimeException {
}
