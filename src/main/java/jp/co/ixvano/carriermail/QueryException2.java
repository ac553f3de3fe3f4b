/*
 * Unchecked exception that adds no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class QueryException2 extends RuntimeException {
}
