/*
 * Unchecked exception that CounterProgress catches around its count calculations.
 */
package jp.co.ixvano.carriermail;

public class ProgressException2 extends RuntimeException {
}
