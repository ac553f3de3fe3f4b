package jp.co.ixvano.carriermail;

/**
 * An exception related to a mail session.
 */
public class SessionException3 extends RuntimeException {

}
