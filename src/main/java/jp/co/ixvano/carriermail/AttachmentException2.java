package jp.co.ixvano.carriermail;

/**
 * An exception related to an attachment. 
 */
public class AttachmentException2 extends RuntimeException {

}
