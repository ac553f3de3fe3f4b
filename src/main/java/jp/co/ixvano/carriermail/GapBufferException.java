/*
 * Unchecked exception with no members, named in GapIntMatrix's catch clauses.
 */
package jp.co.ixvano.carriermail;

public class GapBufferException extends RuntimeException {}
