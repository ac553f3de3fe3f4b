/*
 * Unchecked, memberless exception; MailTextUtils methods catch it and return null or false.
 */
package jp.co.ixvano.carriermail;

public class UtilRuntimeException extends RuntimeException {

}
