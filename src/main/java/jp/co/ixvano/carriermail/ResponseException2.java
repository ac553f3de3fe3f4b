package jp.co.ixvano.carriermail;

/**
 * An exception related to a response.
 */
public class ResponseException2 extends RuntimeException {

}
