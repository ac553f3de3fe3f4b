/*
 * Unchecked exception with no state; FileListAdapter catches it around click handling and theme
 * lookups.
 */
package jp.co.ixvano.carriermail;

public class AdapterSafeException extends RuntimeException {}
