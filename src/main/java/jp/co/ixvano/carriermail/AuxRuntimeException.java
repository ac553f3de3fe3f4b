/*
 * Unchecked exception with no fields, constructors or methods of its own.
 */
package jp.co.ixvano.carriermail;

public class AuxRuntimeException extends RuntimeException {
}
