/*
 * Unchecked exception with no members, caught around the mail item's accessors.
 */
package jp.co.ixvano.carriermail;

public class ParseException10 extends RuntimeException {
}
