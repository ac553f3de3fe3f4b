/*
 * Unchecked exception with no state of its own; HelpActivity's guarded methods catch and ignore
 * it.
 */
package jp.co.ixvano.carriermail;

public class ActivitySafeException extends RuntimeException {}
