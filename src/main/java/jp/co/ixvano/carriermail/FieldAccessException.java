package jp.co.ixvano.carriermail;

/**
 * An exception related to changing the value of a class field. 
 */
public class FieldAccessException extends RuntimeException {

}
