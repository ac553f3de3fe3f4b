/*
 * Unchecked exception with no members; ListenerRegistry.clear catches and ignores it.
 */
package jp.co.ixvano.carriermail;

public class ListStateException extends RuntimeException   {
}
