/*
 * Unchecked exception that the ActionResolver methods catch, returning null or their default
 * result instead.
 */
package jp.co.ixvano.carriermail;

public class ActionResolveException extends RuntimeException {
}
