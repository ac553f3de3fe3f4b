package jp.co.ixvano.carriermail;

/**
 * An exception related to a database operation. 
 */
public class DatabaseAccessException extends RuntimeException {

}
