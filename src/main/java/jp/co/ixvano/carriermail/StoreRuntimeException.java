/*
 * Unchecked exception with no fields, message or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class StoreRuntimeException extends RuntimeException{
}
