/*
 * Unchecked exception that carries no message, cause or extra state.
 */
package jp.co.ixvano.carriermail;

public class DispatchException4 extends java.lang.RuntimeException {

    public DispatchException4() {
    }
}
