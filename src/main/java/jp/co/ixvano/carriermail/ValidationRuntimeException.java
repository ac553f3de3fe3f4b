package jp.co.ixvano.carriermail;

/**
 * Unchecked exception type that adds no members to RuntimeException.
 */
public class ValidationRuntimeException extends RuntimeException {

}
