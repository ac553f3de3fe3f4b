/*
 * Unchecked exception without data; AppContextHelper catches it and returns a null context.
 */
package jp.co.ixvano.carriermail;

public class MailContextException extends RuntimeException {}
