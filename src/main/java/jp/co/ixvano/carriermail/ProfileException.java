package jp.co.ixvano.carriermail;

/** 
 * An exception related to the user profile.
 */
public class ProfileException extends RuntimeException {

}
