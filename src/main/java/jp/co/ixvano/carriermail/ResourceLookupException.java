/*
 * Unchecked exception with no members, caught by StringResource's getText.
 */
package jp.co.ixvano.carriermail;

public class ResourceLookupException extends RuntimeException {}
