/*
 * An unchecked exception type that adds no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class DialogException4 extends RuntimeException {
}
