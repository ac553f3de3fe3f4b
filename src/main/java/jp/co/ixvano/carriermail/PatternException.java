/*
 * Unchecked exception with no members, named in TextMatcher's catch clauses.
 */
package jp.co.ixvano.carriermail;

public class PatternException extends RuntimeException {}
