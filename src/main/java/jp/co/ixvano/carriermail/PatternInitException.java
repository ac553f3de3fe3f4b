package jp.co.ixvano.carriermail;

/**
 * Unchecked exception that adds no members to RuntimeException.
 */
public class PatternInitException extends RuntimeException {
}
