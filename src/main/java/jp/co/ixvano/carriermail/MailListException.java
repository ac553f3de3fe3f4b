/*
 * Unchecked exception without data; MailItemList swallows it around every parts edit.
 */
package jp.co.ixvano.carriermail;

public class MailListException extends RuntimeException {}
