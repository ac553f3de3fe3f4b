/*
 * Unchecked exception adding nothing beyond what RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class ParseException12 extends RuntimeException {

}
