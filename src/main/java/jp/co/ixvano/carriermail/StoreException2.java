/*
 * Unchecked exception type that adds no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class StoreException2 extends RuntimeException {

}
