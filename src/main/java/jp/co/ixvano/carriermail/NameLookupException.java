package jp.co.ixvano.carriermail;

/**
 * Unchecked exception that adds no members to RuntimeException.
 */
public class NameLookupException extends RuntimeException {
}
