/*
 * Unchecked exception with no members; the SWF header parser catches it.
 */
package jp.co.ixvano.carriermail;

public class HeaderException2 extends RuntimeException {
}
