/*
 * Unchecked exception without data; AssetTextReader catches it and returns null instead.
 */
package jp.co.ixvano.carriermail;

public class MailRetryException2 extends RuntimeException {}
