/*
 * Plain unchecked exception; it declares no members, only the default constructor.
 */
package jp.co.ixvano.carriermail;

public class ProviderSafeException extends RuntimeException {}
