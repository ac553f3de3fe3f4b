/*
 * Unchecked exception carrying no message, fields or extra methods.
 */
package jp.co.ixvano.carriermail;

public class StorageException extends RuntimeException {}
