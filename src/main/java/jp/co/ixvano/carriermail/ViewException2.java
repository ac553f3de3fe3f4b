/*
 * Unchecked exception carrying no message, fields or extra methods.
 */
package jp.co.ixvano.carriermail;

public class ViewException2 extends RuntimeException {}
