/*
 * Unchecked exception type with only the default constructor and no fields.
 */
package jp.co.ixvano.carriermail;

public class ContentException6 extends RuntimeException {
}
