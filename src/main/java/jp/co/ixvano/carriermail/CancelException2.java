/*
 * Unchecked exception that adds nothing to RuntimeException and is not thrown or caught anywhere
 * in this package's code.
 */
package jp.co.ixvano.carriermail;

public class CancelException2 extends RuntimeException {
}
