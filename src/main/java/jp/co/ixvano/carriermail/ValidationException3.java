/*
 * Unchecked exception type that adds no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class ValidationException3 extends RuntimeException {

}
