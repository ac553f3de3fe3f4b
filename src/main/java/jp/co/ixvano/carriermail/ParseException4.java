/*
 * Unchecked exception carrying no message, fields or extra methods.
 */
package jp.co.ixvano.carriermail;

public class ParseException4 extends RuntimeException {}
