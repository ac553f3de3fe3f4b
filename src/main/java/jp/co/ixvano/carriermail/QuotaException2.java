/*
 * Unchecked exception with only the implicit constructor and no message.
 */
package jp.co.ixvano.carriermail;

public class QuotaException2 extends RuntimeException {}
