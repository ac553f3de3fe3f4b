/*
 * Unchecked exception with no state; CheckableItem's accessors catch and ignore it.
 */
package jp.co.ixvano.carriermail;

public class ModelSafeException extends RuntimeException {}
