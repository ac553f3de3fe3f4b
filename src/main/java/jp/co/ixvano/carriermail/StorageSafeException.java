/*
 * Plain unchecked exception with no state, relying only on its default constructor.
 */
package jp.co.ixvano.carriermail;

public class StorageSafeException extends RuntimeException {}
