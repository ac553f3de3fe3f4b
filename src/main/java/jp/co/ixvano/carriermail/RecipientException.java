package jp.co.ixvano.carriermail;

/**
 * An exception related to a recipient. 
 */
public class RecipientException extends RuntimeException {

}
