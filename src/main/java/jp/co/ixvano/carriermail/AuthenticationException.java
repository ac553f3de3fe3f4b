package jp.co.ixvano.carriermail;

/**
 * An exception related to authentication.
 */
public class AuthenticationException extends RuntimeException {

}
