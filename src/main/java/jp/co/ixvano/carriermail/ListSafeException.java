/*
 * Unchecked exception that adds nothing to RuntimeException beyond its default constructor.
 */
package jp.co.ixvano.carriermail;

public class ListSafeException extends RuntimeException {}
