/*
 * Unchecked exception type with no message and no cause.
 */
package jp.co.ixvano.carriermail;

public class ResultException3 extends RuntimeException {
    public ResultException3() {
    }
}
