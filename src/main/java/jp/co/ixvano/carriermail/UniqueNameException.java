/*
 * Unchecked exception with no members, named in UniqueFileNames' catch clauses.
 */
package jp.co.ixvano.carriermail;

public class UniqueNameException extends RuntimeException {}
