/*
 * Unchecked exception that has only the implicit default constructor.
 */
package jp.co.ixvano.carriermail;

public class ParseException13 extends RuntimeException {
}
