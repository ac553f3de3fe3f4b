/*
 * Unchecked exception with no message; the handlers in SendCallback catch it and return quietly.
 */
package jp.co.ixvano.carriermail;

public class ListenerException3 extends RuntimeException {
    public ListenerException3() {
    }
}
