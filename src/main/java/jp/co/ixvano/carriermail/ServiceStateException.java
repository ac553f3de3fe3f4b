/*
 * Unchecked exception type with no added fields, message or constructors.
 */
package jp.co.ixvano.carriermail;

public class ServiceStateException extends RuntimeException {
}
