/*
 * Unchecked exception without members; MessageLoader catches it around its logger lookup.
 */
package jp.co.ixvano.carriermail;

public class LookupException2 extends RuntimeException {
}
