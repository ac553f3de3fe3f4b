/*
 * Unchecked exception with no members; NetworkStateMonitor catches it in its initializer and
 * listener callbacks.
 */
package jp.co.ixvano.carriermail;

public class ListenerException2 extends RuntimeException {
}
