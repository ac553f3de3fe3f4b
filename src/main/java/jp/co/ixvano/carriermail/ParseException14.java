/*
 * Unchecked exception that adds no fields, constructors or message of its own.
 */
package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class ParseException14 extends RuntimeException {
}
